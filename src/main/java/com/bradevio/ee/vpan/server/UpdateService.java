/*
 * Self-update service. onCreate checks the server for a newer version on a background task. If
 * there is one, it shows a progress notification and calls onStart again, which builds the APK URL
 * and starts DownloadUpdateFilesTask. The task streams the APK to vv.apk in the configured cache
 * folder and publishes progress in steps of ten percent. onPostExecute accepts the file only when
 * its MD5 matches the server value and its signing certificates match the installed app, and then
 * turns the notification into an install shortcut. The fields info and updateNotify are shared by
 * these steps, so no download may start before checkVersion and the notification setup have filled
 * them.
 */
package com.bradevio.ee.vpan.server;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.os.StrictMode;
import android.view.View;
import android.widget.RemoteViews;

import com.bradevio.ee.core.EeBaseConfig;
import com.bradevio.ee.vpan.R;
import com.bradevio.ee.vpan.model.ApkInfo;
import com.bradevio.ee.vpan.util.AppConfig;
import com.bradevio.wby.utility.AppUtil;
import com.bradevio.wby.utility.HttpUtil;
import com.bradevio.wby.utility.MD5Util;
import com.bradevio.wby.utility.NetHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * check apk for upgrade
 */
@SuppressLint("NewApi")
@TargetApi(9)
public class UpdateService extends Service {

	/**
	 * Filled by checkVersion. It supplies the version for the download URL and the MD5 for the
	 * integrity check.
	 */
	private ApkInfo info;
	/**
	 * Set to true only after the notification is built. The system's own onStart call comes before
	 * the background check finishes, so this flag makes that first call do nothing.
	 */
	private boolean isUpdate = false;
	/**
	 * Cleared when storage is unmounted or the URL is empty, so that a later onStart call does not
	 * download.
	 */
	private boolean isDownload = true;

	private Notification updateNotify;
	private NotificationManager updateNotifMg;

	/**
	 * Every notify and cancel call uses this one id, so each change replaces the same
	 * notification.
	 */
	public static final int INIT_UPDATE_NOTIFY = 10010;

	public Resources res;

	private UpdateReceiver updateReceiver;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (isUpdate) {
			if (!Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				updateNotifMg.cancel(INIT_UPDATE_NOTIFY);
				this.stopSelf();
				isDownload = false;
			} else {
				String apkUrl = AppConfig.DOWLONG_APK;
				// Example: with a version of 12.0, "{newver}" in the template becomes "12.0",
				// because String.valueOf is given a double.
				apkUrl = apkUrl.replace("{newver}",
						String.valueOf(info.getVersion()));
				if (apkUrl.equals("")) {
					updateNotifMg.cancel(INIT_UPDATE_NOTIFY);
					this.stopSelf();// 终止服务
					isDownload = false;
				} else {
					if (isDownload) {
						new DownloadUpdateFilesTask().execute(apkUrl);
					}
				}

			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {

		// Logs disk and network access on the calling thread. The VM policy kills the process when
		// a SQLite object is leaked.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());

		// The version check asks the server, so it runs off the main thread. When it finds a newer
		// version, the notification is shown and onStart, which ran before the answer came, is run
		// again to start the download.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return checkVersion();
			}

			@Override
			protected void onPostExecute(Boolean update) {
				// checkVersion returns a primitive, so the boxed result is never null here.
				if (update) {
					updateNotify = new Notification();
					updateNotifMg = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					updateNotify.contentView = new RemoteViews(getPackageName(),
							R.layout.notification);
					updateNotify.contentView.setViewVisibility(
							R.id.notify_download_done, View.GONE);
					updateNotify.icon = android.R.drawable.stat_sys_download;
					updateReceiver = new UpdateReceiver();
					// Tapping the notification sends a broadcast to UpdateReceiver, whose
					// onReceive does nothing.
					IntentFilter intentFilter = new IntentFilter("com.wby.gys.bc");
					registerReceiver(updateReceiver, intentFilter);
					Intent i = new Intent(UpdateService.this, UpdateReceiver.class);
					PendingIntent pendingIntent = PendingIntent.getBroadcast(UpdateService.this, 0, i, 0);
					updateNotify.contentIntent = pendingIntent;
					updateNotifMg.notify(INIT_UPDATE_NOTIFY, updateNotify);
					isUpdate = true;
					// The intent is null here, which is fine because onStart's own code never
					// reads it.
					onStart(null, 0);
				}
			}
		}.execute();
		res = this.getResources();
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		// The receiver exists only when an update was found. Unregistering one that was never
		// registered would throw.
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Returns false when the archive can't be read, has no signatures or carries a different
	 * package name. Otherwise it compares the full signature arrays of the archive and the
	 * installed app, element by element and in order.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns false when there is no network or when any request or parse step fails. Example: a
	 * version code of 5 fills "{currver}". Each item of the vers array overwrites info, so the
	 * last item wins, and a last version of 6.0 makes the result true.
	 */
	public boolean checkVersion() {
		boolean flag = false;
		String url = null;
		if (NetHelper.networkIsAvailable(this)) {
			try {
				url = AppConfig.APP_VERSION_URL;
				url = url.replace("{currver}",
						String.valueOf(AppUtil.GetVersionCode(this)));
				String json = HttpUtil.getRequest(url);
				JSONObject result = new JSONObject(json);
				JSONArray array = result.getJSONArray("vers");
				info = new ApkInfo();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonOb = (JSONObject) array.opt(i);
					info.setType(jsonOb.optString("type"));
					info.setFilemd5(jsonOb.optString("filemd5"));
					// A missing or non-numeric version makes Double.valueOf throw, which the
					// generic catch turns into false.
					info.setVersion(Double.valueOf(jsonOb.optString("version")));
				}

				if (info.getVersion() > AppUtil.GetVersionCode(this))
					flag = true;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return flag;
	}

	class DownloadUpdateFilesTask extends AsyncTask<String, Integer, File> {
		@Override
		protected File doInBackground(String... params) {
			File dir = null;
			try {
				if (NetHelper.networkIsAvailable(UpdateService.this)) {
					URL url = new URL(params[0]);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// When the length is unknown (-1), nothing is written and dir stays null. The
					// returned path is then "null/vv.apk", and onPostExecute goes on only if that
					// file exists.
					int length = conn.getContentLength(); // 总共要下载的文件大小
					InputStream is = conn.getInputStream(); // 输入流

					if (length != -1) {
						dir = new File(Environment
								.getExternalStorageDirectory(),
								EeBaseConfig.getConfig(UpdateService.this)
										.getCacheDir()
										+ EeBaseConfig
												.getConfig(UpdateService.this)
												.getCacheDownloadDir());
						if (!dir.exists()) {
							dir.mkdirs();
						}
						FileOutputStream out = new FileOutputStream(dir
								+ "/vv.apk");

						byte[] buffer = new byte[1024];
						int readLen = 0;
						int distPos = 0;
						int currentPercent = 0;
						while ((readLen = is.read(buffer)) != -1) {
							out.write(buffer, 0, readLen);
							distPos += readLen;
							// The cast to long keeps distPos * 100 from overflowing int for large
							// files. Example: with 1,000,000 of 2,000,000 bytes read, p is 50.
							// Only new multiples of ten are published, so a large chunk can skip a
							// step.
							int p = (int) ((long) distPos * 100 / length);
							if (0 == (p % 10) && p != currentPercent) {
								publishProgress(currentPercent = p);
							}
						}
						out.flush();
						out.close();
					}
					is.close();
					return new File(dir + "/vv.apk");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(File result) {
			if (result != null && result.exists()) {
				try {
					// On a mismatch the notification is cancelled and the file is left on disk. If
					// computing the MD5 throws, the error is only printed and the signature check
					// still runs.
					if (!info.getFilemd5().equals(
							MD5Util.getFileMD5String(result))) {
						// MD5 check failed , cancel
						updateNotifMg.cancel(INIT_UPDATE_NOTIFY);
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (!isSignedLikeThisApp(result)) {
					// signing certificate differs from the installed app, cancel
					updateNotifMg.cancel(INIT_UPDATE_NOTIFY);
					return;
				}

				Uri uri = Uri.fromFile(result);
				Intent installIntent = new Intent(
						Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				updateNotify.vibrate = new long[] { 80, 80 };
				updateNotify.icon = android.R.drawable.stat_sys_download_done;
				// Auto-cancel removes the notification once it is tapped to install.
				updateNotify.flags = Notification.FLAG_AUTO_CANCEL;
				updateNotify.defaults = Notification.DEFAULT_SOUND;
				PendingIntent downloadIntent = PendingIntent
						.getActivity(UpdateService.this, 0,
								installIntent, 0);

				updateNotify.contentIntent = downloadIntent;
				updateNotify.contentView.setViewVisibility(
						R.id.progressBlock, View.GONE);
				updateNotify.contentView.setViewVisibility(
						R.id.notify_download_done, View.VISIBLE);
				updateNotifMg.notify(INIT_UPDATE_NOTIFY, updateNotify);
				// 关闭服务
				UpdateService.this.stopSelf();

			} else {
				updateNotifMg.cancel(INIT_UPDATE_NOTIFY);
			}
		}

		@Override
		protected void onPreExecute() {
			// This runs on the main thread before the download starts and resets the bar to 0 of
			// 100. updateNotify is already set, because onStart downloads only after the
			// notification was built.
			updateNotify.contentView.setProgressBar(R.id.notify_ProgressBar,
					100, 0, false);
			updateNotify.contentView.setTextViewText(R.id.text_percent, "0%");
			updateNotifMg.notify(INIT_UPDATE_NOTIFY, updateNotify);
		}

		@Override
		protected void onProgressUpdate(Integer... values) { // 更新进度状态栏
			// Re-posting with the same id updates the existing notification in place rather than
			// adding a new one.
			updateNotify.contentView.setProgressBar(R.id.notify_ProgressBar,
					100, values[0], false);
			updateNotify.contentView.setTextViewText(R.id.text_percent,
					values[0] + "%");
			updateNotifMg.notify(INIT_UPDATE_NOTIFY, updateNotify);
		}

	}

	/**
	 * Both the registered action and the notification tap are delivered here and have no effect.
	 */
	class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

}
