/*
 * Base activity that registers itself with the ExitApplication manager for its lifetime, turns on
 * StrictMode checks, and offers an exit confirmation dialog and network toasts. It also runs a
 * pass-through load cycle. Subclasses call startLoad with an item code, and AsyncLoadingData
 * passes that code to onLoadStart on a background thread and then to onLoadFinish on the UI
 * thread. Subclasses override those two empty hooks to fetch and then show data.
 */
package com.bradevio.wby.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.bradevio.wby.utility.NetHelper;

public class BaseActivity extends Activity {
	public static final int LOADDATE_INIT = 0;
	public static final int LOADDATE_REFRESHPAGE = 1;
	public static final int LOADDATE_REFRESH = 2;

	public View listFooter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ExitApplication.getAppManager().addActivity(this);

		// The thread policy only logs disk and network access on this thread, while the VM policy
		// ends the process when a SQLite object is leaked.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());

		StrictMode
				.setVmPolicy(new StrictMode.VmPolicy.Builder()
						.detectLeakedSqlLiteObjects().penaltyLog()
						.penaltyDeath().build());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getAppManager().finishActivity(this);
	}

	public void dialog_Exit(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// AppExit receives this activity before System.exit(0) terminates the
						// process.
						ExitApplication.getAppManager()
								.AppExit(BaseActivity.this);
						System.exit(0);

					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public void netErrorShowToast() {
		Toast toast = Toast.makeText(this, "请检查您的网络", 50);
		toast.show();
	}

	public void netTimeoutShowToast() {
		Toast toast = Toast.makeText(this, "亲，您的网络不给力啊！", Toast.LENGTH_SHORT);
		toast.show();
	}

	public void startLoad(int loadItem) {
		if (!NetHelper.networkIsAvailable(this)) {
			netErrorShowToast();
		}
		new AsyncLoadingData().execute(loadItem);
	}

	public void onLoadStart(int loaditem) {

	}

	public void onLoadFinish(int loaditem) {

	}

	/**
	 * The item code comes back unchanged from doInBackground, so LOADDATE_REFRESH (2) reaches
	 * onLoadStart and then onLoadFinish as 2; code in onLoadStart runs off the UI thread and must
	 * not touch views.
	 */
	class AsyncLoadingData extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPostExecute(Integer result) {
			onLoadFinish(result.intValue());
			super.onPostExecute(result);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			onLoadStart(params[0]);
			return params[0];
		}
	}

	public void initListFooter(int layout) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listFooter = inflater.inflate(layout, null);
	}
}
