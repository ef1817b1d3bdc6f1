/*
 * Wraps one Weibo instance: checks whether its session is valid, and requests "users/show",
 * delivering the reply to the given listener.
 */
package com.bradevio.ee.vpan.share;

import android.app.Activity;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.net.RequestListener;

/**
 * 新浪微博账号
 */
public class SinaWeiBo {
	public Weibo mWeibo;

	public SinaWeiBo(Activity activity) {
		mWeibo = new Weibo();
	}

	public boolean isLogin() {
		return mWeibo.isSessionValid();
	}

	public void getUserName(RequestListener listener) {
		mWeibo.request("users/show", listener);
	}
}
