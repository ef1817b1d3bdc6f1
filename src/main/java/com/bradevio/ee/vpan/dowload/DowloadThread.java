/*
 * Downloads one VpnChildInfo to a file under external storage, resuming from a partial .sync file
 * when one exists. The bytes go to the temp file, which is renamed to the final name once the
 * stream ends. Whatever the outcome, the listener gets onComplete and the handler gets a message,
 * which makes DowloadManger start the next queued download.
 */
package com.bradevio.ee.vpan.dowload;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.bradevio.ee.vpan.model.VpnChildInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DowloadThread implements Runnable{

	private Handler handler;
	private VpnChildInfo vp;
	private RequestListener listener;

	public DowloadThread(VpnChildInfo vp, RequestListener listener,
			Handler handler) {
		this.vp = vp;
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public void run() {
		dowloadFile(vp, listener);
	}
	
	public void dowloadFile(VpnChildInfo vp,RequestListener listener){
		InputStream is = null;
		FileOutputStream fos= null;
		// Set when the file is already there, which reports its own completion.
		boolean reported = false;
		try {
			URL url = new URL(vp.getUrl());
			Log.i("HTML", "开始下载:" + vp.getName() + " : " + url);
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			File root = Environment.getExternalStorageDirectory();
			File catalog = new File(
					root,
					vp.getCatalog());
			File tempfile = new File(
					root,
					vp.getCatalog() + vp.getName() + ".sync");
			File file = new File(root,
					vp.getCatalog() + vp.getName());
			// Canonical paths are compared, so a catalog or name whose .. parts resolve outside
			// the storage root fails the check before any directory or file is made.
			if (!isInside(root, catalog) || !isInside(root, tempfile)
					|| !isInside(root, file)) {
				throw new IOException("Download path outside storage directory: "
						+ vp.getCatalog() + vp.getName());
			}
			if (!catalog.exists())
				catalog.mkdirs();

			if (file.exists()) {
				listener.onComplete(String.valueOf(TaskQueue.getTaskQueue()
						.size()));
				handler.sendEmptyMessage(1);
				reported = true;
				return;
			}// 如果最后有个尾巴（.sync）那么任务没有执行完。
			// .sync的文件长度-8代表的是请求的范围
			if (tempfile.exists()) {
				// For a 1032-byte temp file the header is bytes=1024, and the 206 branch below
				// cuts the file to 1024 bytes before appending. A temp file at or above the
				// expected length sends no Range header, and a 200 response rewrites it from zero.
				if (tempfile.length() < vp.getLength())
					conn.setRequestProperty("Range", "bytes="
							+ (tempfile.length() - 8));
			}
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.setDoInput(true);
			// A 200 response writes the temp file from zero. A 206 response holds the bytes from the
			// range start on, so the temp file is cut there and appended to.
			int code = conn.getResponseCode();
			if (code == 200 || code == 206) {
				is = conn.getInputStream();
				fos = new FileOutputStream(tempfile, code == 206);
				if (code == 206)
					fos.getChannel().truncate(tempfile.length() - 8);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				// The rename runs only after the whole stream has been copied, so an interrupted
				// download leaves the .sync file for the next attempt.
				tempfile.renameTo(file);
			}
		} catch (IOException e) {
			e.printStackTrace();
			listener.onIOException(e);
		} finally {
			// This runs on every other path, including errors, and the message starts the next
			// queued task.
			if (!reported) {
				// On errors this comes after onIOException, so the listener sees both calls.
				listener.onComplete("0");
				handler.sendEmptyMessage(1);
			}
			try {
				if (is != null)
					is.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				listener.onIOException(e);
			}
			System.gc();
		}
	}

	private static boolean isInside(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath();
		String path = f.getCanonicalPath();
		// The separator suffix keeps a sibling such as /sdcard2 from passing as inside /sdcard.
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return path.equals(basePath) || path.startsWith(prefix);
	}
}
