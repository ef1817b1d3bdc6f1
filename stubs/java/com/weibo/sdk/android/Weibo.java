// Stand-in for the Sina Weibo SDK's Weibo client: it opens no session, so nobody is ever signed in.
package com.weibo.sdk.android;

import com.weibo.sdk.android.net.RequestListener;

public class Weibo {

	public boolean isSessionValid() {
		return false;
	}

	public void request(String api, RequestListener listener) {
		listener.onError(new WeiboException("no session"));
	}
}
