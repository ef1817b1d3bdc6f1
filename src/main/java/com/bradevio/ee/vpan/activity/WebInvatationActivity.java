/*
 * A full-screen web page viewer. onCreate takes the address from the "url" intent extra, registers
 * the activity with the ExitApplication manager, and loads the page in the WebView. A progress bar
 * and a message stay visible until onPageFinished hides them. The back arrow and the hardware back
 * key both call back(), which calls finishActivity on the ExitApplication manager.
 */
package com.bradevio.ee.vpan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradevio.ee.vpan.R;
import com.bradevio.wby.activity.ExitApplication;

public class WebInvatationActivity extends Activity implements View.OnClickListener{
	private WebView webview;
	private String url;
	private ImageView leftBack;
	private ImageView share;
	TextView msg;
	ProgressBar progress;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.preview_invatatiopn);
		ExitApplication.getAppManager().addActivity(this);
		// The address must be passed as a string extra named "url".
		url = this.getIntent().getExtras().getString("url");
		leftBack = (ImageView) findViewById(R.id.laftback);
		progress = (ProgressBar) findViewById(R.id.progressBar1);
		msg = (TextView) findViewById(R.id.textView1);
		share=(ImageView) findViewById(R.id.share);
		leftBack.setOnClickListener(this);
		share.setOnClickListener(this);
		webview = (WebView) findViewById(R.id.webview);
		if (webview != null) {
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					progress.setVisibility(View.INVISIBLE);
					msg.setVisibility(View.INVISIBLE);
				}
			});
			// The WebViewClient is set before the first load, so onPageFinished for that load
			// reaches the client that hides the indicators.
			this.loadUrl(url);
		}
	}

	public void loadUrl(String url) {
		if (webview != null) {
			webview.loadUrl(url);
			// The indicators are shown after the load starts and are hidden again by
			// onPageFinished.
			progress.setVisibility(View.VISIBLE);
			msg.setVisibility(View.VISIBLE);
			webview.reload();// 刷新
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.laftback:
			back();
			break;
		}
	}

	private void back() {
		ExitApplication.getAppManager().finishActivity();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		// After back() runs, the key event is still passed to the superclass.
		return super.onKeyDown(keyCode, event);
	}
}
