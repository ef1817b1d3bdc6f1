/*
 * Shows the app label and the version code from AppUtil, and closes with a reverse slide on the
 * back button or the back key.
 */
package com.bradevio.ee.vpan.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bradevio.ee.vpan.R;
import com.bradevio.wby.activity.BaseActivity;
import com.bradevio.wby.utility.AppUtil;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.tv_appname)).setText(getApplicationInfo().loadLabel(getPackageManager()));
		((TextView) findViewById(R.id.tv_version)).setText(String.valueOf(AppUtil.GetVersionCode(this)));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_lefttoright, R.anim.back_righttoleft);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.back_lefttoright, R.anim.back_righttoleft);
			// Returning true consumes the key, so the default back handling does not finish the
			// activity again without the custom animation.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
