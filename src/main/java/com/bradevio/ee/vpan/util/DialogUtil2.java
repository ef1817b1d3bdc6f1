/*
 * Wraps one ProgressDialog with a fixed title: showDialog sets the message and shows it, and
 * closeDialog dismisses it only while it is showing.
 */
package com.bradevio.ee.vpan.util;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil2 {

	private ProgressDialog dialog;

	public DialogUtil2(Context context) {

		dialog = new ProgressDialog(context);

		dialog.setTitle("\u03f5\u0373\ufffd\ufffd\u02be!");

	}

	public void showDialog(String message) {
		// A null or empty message falls back to a built-in default text.
		if (message == null || message.equals("")) {
			dialog.setMessage("\ufffd\ufffd\u00bc\ufffd\u0423\ufffd\ufffd\ufffd\ufffd\u053a\ufffd.....");
		} else {
			dialog.setMessage(message);
		}

		dialog.show();

	}

	public void closeDialog() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
