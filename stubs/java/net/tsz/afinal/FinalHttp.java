// Stand-in for the afinal HTTP library: real HTTP through HttpURLConnection, callbacks on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalHttp {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public FinalHttp() {
	}

	/** Kept and sent with every later request of this instance. */
	public synchronized void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void get(String url, AjaxCallBack<? extends Object> callBack) {
		send(url, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send(url, params == null ? new AjaxParams() : params, callBack);
	}

	/** Runs on the calling thread; answers the body as a String, or null on failure. */
	public Object getSync(String url) {
		try {
			return request(url, copyHeaders(), null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private synchronized Map<String, String> copyHeaders() {
		return new LinkedHashMap<String, String>(headers);
	}

	private void send(final String url, final AjaxParams params, final AjaxCallBack<? extends Object> callBack) {
		final Map<String, String> hs = copyHeaders();
		// Each request is tried once; afinal's client retries failed requests.
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				String body = null;
				Throwable error = null;
				try {
					body = request(url, hs, params);
				} catch (Throwable e) {
					error = e;
				}
				final String b = body;
				final Throwable t = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						// Only onSuccess or onFailure is called; afinal also calls onStart before
						// sending.
						AjaxCallBack<Object> cb = (AjaxCallBack<Object>) callBack;
						if (t == null) {
							cb.onSuccess(b);
						} else {
							cb.onFailure(t, t.toString());
						}
					}
				});
			}
		});
	}

	/** A GET when params is null, else a POST: multipart/form-data if a file is among them, else url-encoded. */
	private static String request(String url, Map<String, String> hs, AjaxParams params) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			for (Map.Entry<String, String> h : hs.entrySet()) {
				c.setRequestProperty(h.getKey(), h.getValue());
			}
			if (params != null) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				String type;
				Map<String, Object> ps = params.getParams();
				boolean multipart = false;
				for (Object v : ps.values()) {
					multipart |= v instanceof File;
				}
				if (multipart) {
					String boundary = "----FinalHttp" + System.nanoTime();
					type = "multipart/form-data; boundary=" + boundary;
					for (Map.Entry<String, Object> p : ps.entrySet()) {
						String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey() + "\"";
						if (p.getValue() instanceof File) {
							File f = (File) p.getValue();
							body.write((head + "; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
							InputStream in = new FileInputStream(f);
							try {
								copy(in, body);
							} finally {
								in.close();
							}
						} else {
							body.write((head + "\r\n\r\n" + p.getValue()).getBytes("UTF-8"));
						}
						body.write("\r\n".getBytes("UTF-8"));
					}
					body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				} else {
					type = "application/x-www-form-urlencoded; charset=UTF-8";
					StringBuilder sb = new StringBuilder();
					for (Map.Entry<String, Object> p : ps.entrySet()) {
						sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
					}
					body.write(sb.toString().getBytes("UTF-8"));
				}
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", type);
				c.setFixedLengthStreamingMode(body.size());
				OutputStream out = c.getOutputStream();
				body.writeTo(out);
				out.close();
			}
			int code = c.getResponseCode();
			// Any status but 200 fails here, so 201 or 204 too; afinal fails only at 300 and
			// above.
			if (code != 200) {
				throw new IOException("HTTP " + code + " " + c.getResponseMessage());
			}
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			InputStream in = c.getInputStream();
			try {
				copy(in, result);
			} finally {
				in.close();
			}
			return result.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}
}
