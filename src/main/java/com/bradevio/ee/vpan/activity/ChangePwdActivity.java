/*
 * Checks the three password fields, then posts the old and new password with the shared
 * MyApplication.http client and reports the server's reply in a toast. The request carries
 * whatever session cookie LoginActivity added to that client.
 */
package com.bradevio.ee.vpan.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bradevio.ee.vpan.MyApplication;
import com.bradevio.ee.vpan.R;
import com.bradevio.ee.vpan.util.AppConfig;
import com.bradevio.wby.activity.BaseActivity;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
	private EditText edit_oldpwd;
	private EditText edit_newpwd;
	private EditText edit_repwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_changepwd);
		edit_oldpwd = (EditText) findViewById(R.id.edit_oldpwd);
		edit_newpwd = (EditText) findViewById(R.id.edit_newpwd);
		edit_repwd = (EditText) findViewById(R.id.edit_repwd);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.back_lefttoright, R.anim.back_righttoleft);
			break;
		case R.id.btn_submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		String oldPwd = edit_oldpwd.getText().toString();
		String newPwd = edit_newpwd.getText().toString();
		// Any empty field stops here, before the match check, so an empty repeat field gets the
		// missing-field message, not the mismatch one.
		if (oldPwd.length() == 0 || newPwd.length() == 0 || edit_repwd.getText().length() == 0) {
			showToast("请输入完整的密码信息");
			return;
		}
		if (!newPwd.equals(edit_repwd.getText().toString())) {
			showToast("两次输入的新密码不一致");
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("oldpwd", oldPwd);
		params.put("newpwd", newPwd);
		MyApplication.http.post(AppConfig.CHANGEPWD, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// A null body becomes an empty string, which JSONObject rejects. It then ends
					// in the failure toast, like any reply that is not JSON or lacks "status".
					JSONObject json = new JSONObject(t == null ? "" : t);
					String status = json.getString("status");
					// Any status other than OK, in any letter case, shows the server's "msg", or
					// the status itself when there is no msg.
					showToast(status.equalsIgnoreCase("OK") ? "密码修改成功" : json.optString("msg", status));
				} catch (JSONException e) {
					showToast("密码修改失败");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				// A network or HTTP failure shows the same message as an unreadable reply.
				showToast("密码修改失败");
			}
		});
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.back_lefttoright, R.anim.back_righttoleft);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
