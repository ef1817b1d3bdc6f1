/*
 * Logs in on a worker thread and reports every outcome as a message to handler, which runs on the
 * main thread and so is the only place the views change. On success it saves the user name, sets
 * MyApplication.uid and copies the session cookie from HttpUtil onto the shared FinalHttp client
 * as PHPSESSID. It then starts the CheckServerData service and opens OneActivity.
 */
package com.bradevio.ee.vpan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bradevio.ee.vpan.MyApplication;
import com.bradevio.ee.vpan.R;
import com.bradevio.ee.vpan.server.CheckServerData;
import com.bradevio.ee.vpan.util.AppConfig;
import com.bradevio.wby.activity.BaseActivity;
import com.bradevio.wby.utility.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity {
	private EditText edit_name;
	private EditText edit_pwd;
	private Button btn_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// The name is trimmed but the password is sent exactly as typed, so spaces in it count.
		final String name = edit_name.getText().toString().trim();
		final String pwd = edit_pwd.getText().toString();
		// Empty input is reported through the handler too, so all toasts come from one place.
		if (name.length() == 0) {
			handler.sendEmptyMessage(AppConfig.LOGIN_NULL_LOG);
			return;
		}
		if (pwd.length() == 0) {
			handler.sendEmptyMessage(AppConfig.LOGIN_NULL_PSW);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// Disabling the button first keeps a second tap from starting another login while
				// this one runs. Every error path below enables it again.
				handler.sendEmptyMessage(AppConfig.GCS_START);
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("username", name);
					map.put("password", pwd);
					JSONObject json = new JSONObject(HttpUtil.doLogin(AppConfig.LOGIN, map));
					// A reply without "status" gives an empty string and goes to the error branch,
					// with "msg" or that empty status as its text.
					String status = json.optString("status");
					if (status.equalsIgnoreCase("OK")) {
						handler.obtainMessage(AppConfig.LOGIN_RESPONS_SUCCESS, name).sendToTarget();
					} else {
						handler.obtainMessage(AppConfig.LOGIN_RESPONS_ERROR, json.optString("msg", status)).sendToTarget();
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(AppConfig.GCS_ERROR);
				}
			}
		}.start();
	}

	/**
	 * Created while the activity is constructed, so it runs on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AppConfig.LOGIN_NULL_LOG:
				Toast.makeText(LoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
				break;
			case AppConfig.LOGIN_NULL_PSW:
				Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				break;
			case AppConfig.GCS_START:
				btn_login.setEnabled(false);
				break;
			case AppConfig.LOGIN_RESPONS_ERROR:
				btn_login.setEnabled(true);
				Toast.makeText(LoginActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case AppConfig.GCS_ERROR:
				btn_login.setEnabled(true);
				Toast.makeText(LoginActivity.this, "登陆失败，请检查您的网络", Toast.LENGTH_SHORT).show();
				break;
			case AppConfig.LOGIN_RESPONS_SUCCESS:
				String name = (String) msg.obj;
				getSharedPreferences("vpan", MODE_PRIVATE).edit().putString("username", name).commit();
				MyApplication.uid = name;
				// The cookie is copied before OneActivity starts, so requests made afterwards
				// through MyApplication.http carry the session.
				Cookie cookie = HttpUtil.getSessionCookie();
				if (cookie != null) {
					MyApplication.http.addHeader("Cookie", "PHPSESSID=" + cookie.getValue());
				}
				startService(new Intent(LoginActivity.this, CheckServerData.class));
				startActivity(new Intent(LoginActivity.this, OneActivity.class));
				finish();
				break;
			default:
				break;
			}
		}
	};
}
