/*
 * Links QQ and Sina Weibo accounts for sharing. initView builds the QQkongjian and SinaWeiBo
 * wrappers and an SsoHandler on sina.mWeibo, then calls updateUI. For each service that reports a
 * login, updateUI hides its login button, shows placeholder text and requests the user name. Sina
 * replies arrive in this activity's onComplete and QQ replies arrive in BaseApiListener; both post
 * to handler, which writes the label. onActivityResult hands every result to both SDKs so that
 * their login flows can complete.
 */
package com.bradevio.ee.vpan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bradevio.ee.vpan.R;
import com.bradevio.ee.vpan.share.QQkongjian;
import com.bradevio.ee.vpan.share.SinaWeiBo;
import com.bradevio.wby.activity.BaseActivity;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享设置
 * 
 *
 */
public class UserShareSettingsActivity extends BaseActivity implements
		View.OnClickListener, RequestListener {
	private ImageButton btn_qqlogin;
	private ImageButton btn_sinalogin;
	private ImageButton btn_back;
	private TextView tv_qqName;
	private TextView tv_sinaName;
	private QQkongjian qq;
	private SinaWeiBo sina;
	/**
	 * Created in initView. It is used by onClick and by onActivityResult, which checks it for null
	 * before forwarding.
	 */
	SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_usershare);
		initView();
	}

	private void initView() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_qqlogin = (ImageButton) findViewById(R.id.btn_qqlogin);
		btn_sinalogin = (ImageButton) findViewById(R.id.btn_sinallogin);
		tv_qqName = (TextView) findViewById(R.id.tv_qqname);
		tv_sinaName = (TextView) findViewById(R.id.tv_sianname);
		btn_back.setOnClickListener(this);
		btn_qqlogin.setOnClickListener(this);
		btn_sinalogin.setOnClickListener(this);
		 
		qq = new QQkongjian(UserShareSettingsActivity.this);
		sina = new SinaWeiBo(UserShareSettingsActivity.this);
		mSsoHandler = new SsoHandler(UserShareSettingsActivity.this,sina.mWeibo);
		updateUI();
	}

	public void updateUI() {
		if (qq.isLogin()) {
			tv_qqName.setText("腾讯微博登陆...");
			btn_qqlogin.setVisibility(View.GONE);
			// Asks for the QQ profile with scope get_simple_userinfo and no re-authorisation. The
			// nickname comes back through handler with what 2.
			qq.getUserName(new BaseApiListener("get_simple_userinfo", false));
		}
		if (sina.isLogin()) {
			tv_sinaName.setText("新浪微博登陆...");
			btn_sinalogin.setVisibility(View.GONE);
			sina.getUserName(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_qqlogin:
			qq.login();
			// updateUI runs straight after login is started, so it only changes the screen if
			// isLogin already returns true at that moment. The same holds after authorize below.
			updateUI();
			break;
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.back_lefttoright,
					R.anim.back_righttoleft);
			break;
		case R.id.btn_sinallogin:
			mSsoHandler.authorize();
			updateUI();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.back_lefttoright, R.anim.back_righttoleft);
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
	@Override 
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
		// QQ receives every activity result without a guard, unlike the Sina handler above.
		qq.mTencent.onActivityResult(requestCode, resultCode, data); 
	 }
	
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it. The activity is
	 * built on the main thread, so handleMessage writes to the labels there.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// what 1 is used only by the Sina onComplete. Any other value, which is 2 from
			// BaseApiListener, goes to the QQ label.
			if(msg.what==1) {
				tv_sinaName.setText(msg.obj.toString());
			}else{
				tv_qqName.setText(msg.obj.toString());
			}	
		};
	};	
	
	@Override
	public void onComplete(String response) {
		// The Sina reply text is posted through handler instead of being set on the label
		// directly.
		Message msg = new Message();
		msg.obj = response;
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Errors are dropped, so the label keeps the placeholder text set in updateUI.
	 */
	@Override
	public void onError(WeiboException e) {
		
	}

	/**
	 * IO failures are dropped in the same way as onError.
	 */
	@Override
	public void onIOException(IOException e) {
		
	}

	/**
	 * QQ request listener. A successful reply posts the "nickname" field. A reply without it and
	 * every failure callback post nothing, which leaves the placeholder text in place.
	 */
	private class BaseApiListener implements IRequestListener {
		private String mScope = "all";
		private Boolean mNeedReAuth = false;

		public BaseApiListener(String scope, boolean needReAuth) {
			mScope = scope;
			mNeedReAuth = needReAuth;
		}

		@Override
		public void onComplete(JSONObject response, Object state) {
			doComplete(response, state);
		}

		/**
		 * If "nickname" is missing, getString throws JSONException. The trace is printed and no
		 * message is sent.
		 */
		protected void doComplete(JSONObject response, Object state) {
			Message msg = new Message();
			try {
				msg.what = 2;
				msg.obj = response.getString("nickname");
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			 
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			 
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			 
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object state) { 
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object state) { 
		}

		@Override
		public void onUnknowException(Exception e, Object state) { 
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) { 
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object state) { 
		}
	}
	
}
