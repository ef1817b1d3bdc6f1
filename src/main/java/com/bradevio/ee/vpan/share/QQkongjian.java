/*
 * Wraps one Tencent instance for an activity. It checks the session, starts login from that
 * activity only when no valid session exists, and requests the user's simple info asynchronously
 * into a listener.
 */
package com.bradevio.ee.vpan.share;

import android.app.Activity;

import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.Tencent;

/**
 * QQ空间账号
 */
public class QQkongjian {
	public Tencent mTencent;
	private Activity mActivity;

	public QQkongjian(Activity activity) {
		mActivity = activity;
		mTencent = new Tencent();
	}

	public boolean isLogin() {
		return mTencent.isSessionValid();
	}

	public void login() {
		if (!mTencent.isSessionValid()) {
			mTencent.login(mActivity, "all");
		}
	}

	public void getUserName(IRequestListener listener) {
		mTencent.requestAsync("user/get_simple_userinfo", null, "GET", listener, null);
	}
}
