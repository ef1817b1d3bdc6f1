// Stand-in for the Sina Weibo SDK's SsoHandler: no single sign-on takes place.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;

public class SsoHandler {

	public SsoHandler(Activity activity, Weibo weibo) {
	}

	/** Starts single sign-on; the stand-in signs nobody in. */
	public void authorize() {
	}

	/**
	 * Result ignored; the SDK completes sign-in from it.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
