/*
 * Sends HTTP GET and form POST requests through one shared DefaultHttpClient built in the static
 * initializer, and returns the response body as a string. The body is decoded with the charset the
 * response declares, or GB2312 when it names none. Every request method synchronizes on that
 * client, so calls from different threads run one after another even though the connection manager
 * is thread-safe. The client keeps its cookie store between calls; doLogin reads it after a
 * successful login and keeps the PHPSESSID cookie in a static field that getSessionCookie returns.
 */
package com.bradevio.wby.utility;

import android.util.Log;

import com.bradevio.wby.exception.HttpException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	private static DefaultHttpClient client = null;

	static {
		HttpParams params = new BasicHttpParams();

		// Connect and read timeouts are 20 seconds each, and waiting for a pooled connection gives
		// up after 5 seconds, as set below.
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		HttpClientParams.setRedirecting(params, true);

		HttpProtocolParams.setUserAgent(params, "BradeVioAndroid/1.0");
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, true);

		ConnManagerParams.setTimeout(params, 5000);
		ConnManagerParams.setMaxTotalConnections(params, 200);

		// The pool allows 200 connections overall and 20 per route, raised to 50 for the route to
		// host "locahost" on port 80.
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
		HttpHost localhost = new HttpHost("locahost", 80);
		connPerRoute.setMaxForRoute(new HttpRoute(localhost), 50);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

		// Only http on port 80 and https on port 443 are registered, so a URL with any other
		// scheme cannot be executed.
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);
		client = new DefaultHttpClient(conMgr, params);

	}

	/**
	 * 获取会话ID
	 */
	private static Cookie sessionId;

	/**
	 * 获取令牌
	 */
	private static Cookie token;

	/**
	 * 使用GET方法，得到某个URL的响应结果
	 * 
	 * @param url
	 *            请求地址
	 * @return 响应内容
	 * @throws IOException
	 * @throws ClientProtocolException
	 */

	public static String getRequest(String url) throws ClientProtocolException,
			IOException, HttpException {

		synchronized (client) { // 锁住httpClient，这个方法一次只能一个线程进入
			// 创建httpGet
			String result = "";
			HttpGet httpget = new HttpGet(url);
			// 发送请求
			HttpResponse httpResponse = client.execute(httpget);
			// 发送成功
			HttpEntity entity = httpResponse.getEntity();
			// Any status other than 200 leaves result as the empty string, so a status that raises
			// no exception below, such as 201, returns "".
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {
				result = EntityUtils.toString(entity, "GB2312"); // 将返回的数据转化为字符串
			}
			// Consumed before an error is thrown, so the connection goes back to the pool.
			entity.consumeContent();

			if (code == HttpStatus.SC_REQUEST_TIMEOUT) {
				throw new HttpException("网络连接请求超时");
			} else if (code == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				throw new HttpException("服务器内部错误");
			} else if (code == HttpStatus.SC_NOT_FOUND) {
				throw new HttpException("请求的连接地址有错误");
			}
			return result;
		}
	}

	/**
	 * 使用POST方法，向url发送请求并返回请求响应的内容，其中包括方法参数
	 * 
	 * @param url
	 *            指定的URL
	 * @param rawParams
	 *            请求参数
	 * @return 请求的响应内容
	 * @throws Exception
	 */
	public static String postRequest(String url, Map<String, String> rawParams)
			throws Exception {
		// result stays null for any status other than 200, 404 and 500, so a 201 reply returns
		// null rather than an empty string.
		String result = null;
		synchronized (client) { // 锁住httpClient，这个方法一次只能一个线程进入

			HttpPost post = new HttpPost(url);

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// Each map entry becomes one form field, in the map's iteration order, and the form is
			// encoded as UTF-8 even though the reply falls back to GB2312.
			for (String key : rawParams.keySet()) {
				params.add(new BasicNameValuePair(key, rawParams.get(key)));
			}

			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			HttpResponse httpresponse = client.execute(post);

			HttpEntity entity = httpresponse.getEntity();

			int code = httpresponse.getStatusLine().getStatusCode();

			if (code == HttpStatus.SC_OK) {
				result = EntityUtils.toString(entity, "GB2312"); // 将返回的数据转化为字符串
			}

			// On 500 or 404 the body is read, which consumes the entity, before HttpException is
			// thrown; consumeContent below is reached only on other statuses.
			if (code == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				result = EntityUtils.toString(entity, "GB2312"); // 将返回的数据转化为字符串

				throw new HttpException("服务器内部错误");
			} else if (code == HttpStatus.SC_NOT_FOUND) {
				result = EntityUtils.toString(entity, "GB2312"); // 将返回的数据转化为字符串
				throw new HttpException("请求的连接地址有错误");
			}

			entity.consumeContent();
			return result;
		}
	}

	// 登录，并保存服务器返回的会话Cookie
	public static String doLogin(String url, Map<String, String> rawParams)
			throws Exception {

		String result = null;
		synchronized (client) { // 锁住httpClient，这个方法一次只能一个线程进入

			HttpPost post = new HttpPost(url);

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			for (String key : rawParams.keySet()) {
				params.add(new BasicNameValuePair(key, rawParams.get(key)));
			}

			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			HttpResponse httpresponse = client.execute(post);

			HttpEntity entity = httpresponse.getEntity();

			int code = httpresponse.getStatusLine().getStatusCode();

			if (code == HttpStatus.SC_OK) {
				result = EntityUtils.toString(entity, "GB2312"); // 将返回的数据转化为字符串
				// The cast relies on the client's default cookie store, which DefaultHttpClient
				// creates as a BasicCookieStore.
				BasicCookieStore store = (BasicCookieStore) client
						.getCookieStore();
				List<Cookie> cookies = store.getCookies();

				if (!cookies.isEmpty()) {
					// Scans from the last cookie to the first and assigns on every
					// case-insensitive PHPSESSID match, so the earliest match in list order wins.
					// With [PHPSESSID a, uid, PHPSESSID b], b is set first and then overwritten by
					// a. Without any match the previous sessionId is kept.
					for (int i = cookies.size(); i > 0; i--) {
						// 获取SessionID
						Cookie cookie = cookies.get(i - 1);
						if (cookie.getName().equalsIgnoreCase("PHPSESSID")) {
							sessionId = cookie;
						}
					}
				}
			}

			// Failed logins never change sessionId; a 500 also logs the body under tag HTML before
			// throwing.
			if (code == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				result = EntityUtils.toString(entity, "GB2312"); // 将返回的数据转化为字符串
				Log.i("HTML", "resuukt" + result);
				throw new HttpException("服务器内部错误");
			} else if (code == HttpStatus.SC_NOT_FOUND) {
				result = EntityUtils.toString(entity, "GB2312"); // 将返回的数据转化为字符串
				throw new HttpException("请求的连接地址有错误");
			}

			entity.consumeContent();
			return result;
		}
	}

	/**
	 * Returns the cookie saved by the latest successful doLogin that found PHPSESSID, or null if
	 * none has yet; the value is shared by all threads.
	 */
	public static Cookie getSessionCookie() {
		return sessionId;
	}

	public static Cookie getTokenCookie() {
		return token;
	}
}
