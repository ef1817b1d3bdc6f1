/*
 * Background service that syncs server content. onCreate starts a worker thread that loads the
 * category list and each category's files. It queues every file that is missing locally or still
 * has a .sync marker, then signals the main-thread handler. That handler starts the download
 * manager, or broadcasts -1 when the queue is empty, and then stops the service. The worker also
 * fetches spread data asynchronously and saves it to spread.txt. Progress goes out as broadcasts
 * on the action string, carrying an int "progress" extra.
 */
package com.bradevio.ee.vpan.server;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bradevio.ee.vpan.MyApplication;
import com.bradevio.ee.vpan.dowload.DowloadManger;
import com.bradevio.ee.vpan.dowload.RequestListener;
import com.bradevio.ee.vpan.dowload.TaskQueue;
import com.bradevio.ee.vpan.file.FileOperateImpl;
import com.bradevio.ee.vpan.model.VpnChildInfo;
import com.bradevio.ee.vpan.readconfig.ChildConfig;
import com.bradevio.ee.vpan.readconfig.HomeConfig;
import com.bradevio.ee.vpan.util.AppConfig;
import com.bradevio.wby.utility.NetHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * get the server data
 */
public class CheckServerData extends Service implements Runnable,
		RequestListener {
	/**
	 * Receivers must register for this exact string to get the progress broadcasts from
	 * onComplete.
	 */
	private final String action = "dowloadbraodcast_send";
	/**
	 * A Handler built during field initialisation is bound to the thread that creates the service,
	 * which is the main thread. So handleMessage runs there, even though the worker thread sends
	 * the message.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The queue is a shared singleton filled by run(). A size of zero means nothing needs
			// downloading, which is reported as progress -1.
			if (TaskQueue.getTaskQueue().getSumSize() > 0) {
				DowloadManger dw = DowloadManger.getInstance();
				dw.setRequestListener(CheckServerData.this);
				dw.execute();
			} else {
				onComplete("-1");
			}

			// The service stops itself on both paths, once the downloads have been handed off or
			// the empty result has been broadcast.
			stopSelf();
		}

	};
	/**
	 * Posted by run() when no network is available.
	 */
	public Handler handlerToast = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(CheckServerData.this, "", 50).show();
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The network requests and file checks run on their own thread because onCreate runs on
		// the main thread.
		Thread thread = new Thread(this);
		thread.start();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void run() {
		TaskQueue task = TaskQueue.getTaskQueue();
		FileOperateImpl fileoper = new FileOperateImpl();
		// Without a network only the toast is posted. The download handler is not signalled, so
		// this path does not reach stopSelf.
		if (!NetHelper.networkIsAvailable(this)) {
			handlerToast.sendEmptyMessage(1);
		} else {

			try {
				// parse the Category of resource from the remote server
				HomeConfig home = new HomeConfig();
				// The category list is kept on MyApplication so that other code can read it. A
				// null result makes the size() call below throw, which is caught at the end of
				// run().
				MyApplication.baseInfo = home
						.getConfigData(AppConfig.BASE_URL);

				// parse the detail of resource
				for (int i = 0, len = MyApplication.baseInfo.size(); i < len; i++) {
					String url = MyApplication.baseInfo.get(i).getNext();
					ChildConfig childconfig = new ChildConfig(
							MyApplication.baseInfo.get(i));
					List<VpnChildInfo> childList = childconfig
							.getConfigData(url);

					for (VpnChildInfo vi : childList) {

						// Entries with an empty url or name cannot be downloaded or stored, so
						// they are never queued.
						if ("".equals(vi.getUrl()) || "".equals(vi.getName())) {
							continue;
						}
						// queue the file if it is still syncing or not present yet
						if (fileoper.isExist((vi.getCatalog() + vi.getName())
								+ ".sync", false)
								|| !fileoper.isExist(
										vi.getCatalog() + vi.getName(), false)) {
							Log.i("HTML", "download:" + vi.getName());
							// Adds the file to the singleton queue that the handler later checks
							// and hands to DowloadManger.
							task.offer(vi);
						}

					}
					// The files are attached to their category after the queueing, so
					// MyApplication.baseInfo ends up holding the full tree.
					MyApplication.baseInfo.get(i).setChild(childList);
				}

				// notify the download manager can start to download the
				// resources which placed in the queue
				handler.sendEmptyMessage(1);

				// dowload the spread info
				MyApplication.http.get("http://data.example/app/c/spread/dispread",
						new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								Log.e("TAG", "get sp form server:" + t);
								try {
									File save = new File(
											Environment
													.getExternalStorageDirectory(),
											"vpan/" + MyApplication.uid);
									if (!save.exists()) {
										save.mkdirs();
									}
									OutputStream ot = new FileOutputStream(
											save + "/spread.txt");
									ot.write(t.getBytes());
									ot.close();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}

						});
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure above, such as a null category list, ends here with the error toast
				// and no download signal.
				handlerErrorToast.sendEmptyMessage(1);
			}

		}
	}

	Handler handlerErrorToast = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(CheckServerData.this, "", 50).show();
		}

	};

	@Override
	public void onComplete(String response) {
		Intent intent = new Intent(action);
		// The response must be an integer string. The handler sends "-1", and download results
		// come through RequestListener.
		intent.putExtra("progress", Integer.valueOf(response));
		sendBroadcast(intent);

	}

	@Override
	public void onIOException(IOException e) {

	}
}
