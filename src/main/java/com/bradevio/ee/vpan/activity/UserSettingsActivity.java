/*
 * An account settings screen. onCreate sets the layout and then runs initView, which fills in the
 * name label from MyApplication.uid and attaches one anonymous listener each to the logout row,
 * the change-password row and the back button. Logout opens LoginActivity, change password opens
 * ChangePwdActivity with a slide animation, and both the back button and the hardware back key
 * finish the screen with the reverse animation.
 */
package com.bradevio.ee.vpan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradevio.ee.vpan.MyApplication;
import com.bradevio.ee.vpan.R;
import com.bradevio.wby.activity.BaseActivity;

/**
 * 用户设置
 * 
 */
public class UserSettingsActivity extends BaseActivity {
	private ImageButton btn_back;
	private TextView tv_name;
	private LinearLayout layout_logout;
	private LinearLayout layout_changpwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_user);
		initView();
	}

	public void initView() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_name = (TextView) findViewById(R.id.tv_name);
		layout_logout = (LinearLayout) findViewById(R.id.layout_logout);
		layout_changpwd = (LinearLayout) findViewById(R.id.layout_changepwd);
		layout_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSettingsActivity.this,LoginActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, if a LoginActivity is already in the task, the
				// activities above it are closed and that instance comes forward instead of a new
				// copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		layout_changpwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSettingsActivity.this,
						ChangePwdActivity.class);
				startActivity(intent);
				// overridePendingTransition only takes effect when it is called right after
				// startActivity or finish, which is why it follows those calls here and below.
				overridePendingTransition(R.anim.lefttoright,
						R.anim.righttoleft);
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_lefttoright,
						R.anim.back_righttoleft);
			}
		});
		tv_name.setText(MyApplication.uid);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here so that it plays the same exit animation as btn_back. Every
		// other key goes to the superclass.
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
}
