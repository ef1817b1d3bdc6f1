// Stand-in for the Tencent open SDK's Tencent sign-in client: it opens no session, so nobody is ever signed in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

	public boolean isSessionValid() {
		return false;
	}

	public void login(Activity activity, String scope) {
	}

	public void requestAsync(String graphPath, Bundle params, String httpMethod, IRequestListener listener, Object state) {
		// Fails at once on the calling thread; the SDK sends the request asynchronously.
		listener.onUnknowException(new Exception("no session"), state);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
