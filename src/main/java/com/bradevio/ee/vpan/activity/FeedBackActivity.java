/*
 * Lets the user type feedback and posts it as the content form field to a fixed URL through
 * MyApplication.http. The response body is read as JSON, and its status picks one of two messages.
 * That message is posted to handlerToast so the toast is shown on the main thread. The back key
 * and the back button both finish the activity with the same reverse slide animations.
 */
package com.bradevio.ee.vpan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bradevio.ee.vpan.MyApplication;
import com.bradevio.ee.vpan.R;
import com.bradevio.wby.activity.BaseActivity;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton btn_back;
	private ImageButton btn_submit;
	private EditText edit_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_feedback);
		initView();
	}

	private void initView() {
		edit_content=(EditText)findViewById(R.id.edit_content);
		btn_back=(ImageButton)findViewById(R.id.btn_back);
		btn_submit=(ImageButton)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always reported as consumed; every other key goes to the superclass.
		boolean consumed=true;
        if(keyCode==KeyEvent.KEYCODE_BACK){
        	FeedBackActivity.this.finish();
    		overridePendingTransition(R.anim.back_lefttoright,
    				R.anim.back_righttoleft);	
        }else{
        	consumed=super.onKeyDown(keyCode, event);
        }
    return consumed;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
        finish();
		overridePendingTransition(R.anim.back_lefttoright,
				R.anim.back_righttoleft);		
		break;
		case R.id.btn_submit:
			// Empty text is not sent, but text made only of spaces still is, since only the length
			// is checked.
			if(edit_content.getText().toString().length()>0){
				AjaxParams params=new AjaxParams();
				params.put("content", edit_content.getText().toString());
		        MyApplication.http.post("http://feedback.example/app/c/message/dipub/cid/1", params, new AjaxCallBack<String>(){

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Message msg=new Message();
						try {
							// A null or non-JSON body, or one lacking status, throws
							// JSONException and shows the same message as another status.
							JSONObject json=new JSONObject(t == null ? "" : t);
							// The status is compared ignoring case, so "ok" or "Ok" also select
							// the first message; any other value selects the second.
							if(json.getString("status").equalsIgnoreCase("OK")){
									msg.obj="\ufffd\ufffd\ufffd\u0533\u0279\ufffd";
							}else{
									msg.obj="\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd";
							}
						handlerToast.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							msg.obj="\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd";
							handlerToast.sendMessage(msg);
						}
					}
		        	
		        });
				
			}else{
				Toast.makeText(this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0772\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd", 50).show();
			}
			break;
		}
		
	}
	/**
	 * Created on the main thread while the activity is built, so it is bound to the main looper,
	 * and the network callback can hand it messages from any thread.
	 */
	Handler handlerToast=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(FeedBackActivity.this, msg.obj.toString(), 50).show();
		}
	};
}
