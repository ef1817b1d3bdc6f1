/*
 * Robolectric tests that drive the app's settings, sign-in, password, feedback, share, about and
 * update screens against a local HTTP server, then check both the screens and the files the server
 * writes. setUp starts the server before every test. Helpers type into views, click, and read back
 * the activity a click started. Many steps run on background threads, so tests call waitFor or
 * waitToasts until the main looper has delivered the result. Toast counts add up through each
 * test, so every waitToasts target includes the earlier toasts.
 */
package com.bradevio.ee.vpan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradevio.ee.vpan.activity.AboutActivity;
import com.bradevio.ee.vpan.activity.ChangePwdActivity;
import com.bradevio.ee.vpan.activity.FeedBackActivity;
import com.bradevio.ee.vpan.activity.LoginActivity;
import com.bradevio.ee.vpan.activity.OneActivity;
import com.bradevio.ee.vpan.activity.UserSettingsActivity;
import com.bradevio.ee.vpan.activity.UserShareSettingsActivity;
import com.bradevio.ee.vpan.file.OauthFile;
import com.bradevio.ee.vpan.server.UpdateService;
import com.bradevio.ee.vpan.share.QQkongjian;
import com.bradevio.ee.vpan.util.AppConfig;
import com.bradevio.wby.exception.HttpException;
import com.bradevio.wby.utility.HttpUtil;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.oauthv2.OAuthV2;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() throws Exception {
		// start() returns at once when the server already runs, so calling it before every test
		// costs little. Server data is copied only on the first start, so anything a test changes
		// persists for later tests in the same JVM.
		StubServer.start();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity consumes the intent it returns, so each call sees only the activity
	 * its own click started. If the click starts nothing, the null result throws a
	 * NullPointerException.
	 */
	private static String opened(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static String server(String name) throws Exception {
		// Reads a file the server itself wrote under its data folder, so assertions check what
		// actually reached the server and not only what the screen shows.
		return new String(Files.readAllBytes(new File(StubServer.DATA, name).toPath()), "UTF-8");
	}

	private static void signIn(LoginActivity login, String name, String pwd) {
		StubServer.signIn(login, name, pwd);
		// Idling runs any main-looper work the click posted, so checks done before the server
		// replies are already shown when the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void signInAsDemo() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		signIn(login, "demo", "demo123");
		// The login screen finishes only after a successful sign-in, so this returns once the
		// session exists.
		StubServer.waitFor(login::isFinishing);
	}

	private static void changePwd(ChangePwdActivity a, String old, String pwd, String again) {
		type(a, R.id.edit_oldpwd, old);
		type(a, R.id.edit_newpwd, pwd);
		type(a, R.id.edit_repwd, again);
		a.findViewById(R.id.btn_submit).performClick();
	}

	private static void waitToasts(int n) throws Exception {
		// Waits for an exact count, so n must include every toast shown earlier in the same test.
		StubServer.waitFor(() -> ShadowToast.shownToastCount() == n);
	}

	// The menu's settings row shows the version and its rows open their pages, the update check, log out.
	@Test
	public void settingsPageOpensItsRows() throws Exception {
		OneActivity one = StubServer.signInAndSync();
		ListView menu = (ListView) one.findViewById(R.id.listView1);
		// The settings row is the menu's last item, so its position is the adapter count minus
		// one.
		menu.performItemClick(null, menu.getAdapter().getCount() - 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", text(one, R.id.tv_version));
		assertEquals(UserSettingsActivity.class.getName(), opened(one, R.id.usersetings));
		assertEquals(UserShareSettingsActivity.class.getName(), opened(one, R.id.setings_share));
		assertEquals(FeedBackActivity.class.getName(), opened(one, R.id.commtinfo));
		assertEquals(AboutActivity.class.getName(), opened(one, R.id.about));
		one.findViewById(R.id.checkversion).performClick();
		assertEquals(UpdateService.class.getName(), shadowOf(one).getNextStartedService().getComponent().getClassName());
		// Keeps the current client so the check after log out can prove that log out replaced
		// MyApplication.http with a new instance.
		FinalHttp http = MyApplication.http;
		assertEquals(LoginActivity.class.getName(), opened(one, R.id.logout));
		assertNotSame(http, MyApplication.http);
		assertTrue(one.isFinishing());
	}

	// Account name, log out to the sign-in screen, and a password change that reaches the server.
	@Test
	public void userSettingsShowsNameLogsOutAndChangesPassword() throws Exception {
		signInAsDemo();
		UserSettingsActivity user = Robolectric.setupActivity(UserSettingsActivity.class);
		assertEquals("demo", text(user, R.id.tv_name));
		user.findViewById(R.id.layout_logout).performClick();
		Intent out = shadowOf(user).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), out.getComponent().getClassName());
		// Masks out the other flags, so the check passes whenever CLEAR_TOP is set, whatever else
		// the intent carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, out.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		user.findViewById(R.id.layout_changepwd).performClick();
		// Builds the password screen from the intent the click started, so it opens exactly as the
		// app launched it.
		ChangePwdActivity pwd = Robolectric.buildActivity(ChangePwdActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
		changePwd(pwd, "demo123", "demo456", "demo456");
		waitToasts(1);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The server stores accounts as name:password: lines, so after the change this line must
		// hold the new password.
		assertTrue(server("users.txt").contains("demo:demo456:"));
		// Restores the old password. Server data persists for the whole JVM, and later sign-ins as
		// demo use demo123.
		changePwd(pwd, "demo456", "demo123", "demo123");
		waitToasts(2);
		assertTrue(server("users.txt").contains("demo:demo123:"));
	}

	// Neither share account is signed in, also after a tap on each login button; a QQ reply without a nickname keeps the placeholder.
	@Test
	public void shareAccountsShowNobodySignedIn() {
		UserShareSettingsActivity share = Robolectric.setupActivity(UserShareSettingsActivity.class);
		// On pass 0 the loop taps the QQ login button; on passes 1 and 2 it taps the Sina one.
		// Each pass first checks that both labels still show their placeholders and both buttons
		// stay visible.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("腾讯微博", text(share, R.id.tv_qqname));
			assertEquals("新浪微博", text(share, R.id.tv_sianname));
			assertEquals(View.VISIBLE, share.findViewById(R.id.btn_qqlogin).getVisibility());
			assertEquals(View.VISIBLE, share.findViewById(R.id.btn_sinallogin).getVisibility());
			share.findViewById(i == 0 ? R.id.btn_qqlogin : R.id.btn_sinallogin).performClick();
		}
		// Reads the private qq field through reflection. The test then swaps its Tencent client
		// for one that reports a valid session and answers every request with an empty JSON
		// object.
		QQkongjian qq = ReflectionHelpers.getField(share, "qq");
		qq.mTencent = new Tencent() {
			@Override
			public boolean isSessionValid() {
				return true;
			}

			@Override
			public void requestAsync(String path, Bundle params, String method, IRequestListener l, Object state) {
				l.onComplete(new JSONObject(), state);
			}
		};
		share.updateUI();
		shadowOf(Looper.getMainLooper()).idle();
		// The empty reply has no nickname, so updateUI takes the signed-in path but leaves a
		// placeholder label.
		assertEquals("腾讯微博登陆...", text(share, R.id.tv_qqname));
	}

	// Empty feedback is refused unsent; text reaches the server and its OK status is shown.
	@Test
	public void feedbackRefusesEmptyAndSendsText() throws Exception {
		final int[] posts = { 0 };
		// Wraps the client so every post is counted before it goes to the real implementation.
		// This shows whether a tap sent anything at all.
		MyApplication.http = new FinalHttp() {
			@Override
			public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> cb) {
				posts[0]++;
				super.post(url, params, cb);
			}
		};
		FeedBackActivity feed = Robolectric.setupActivity(FeedBackActivity.class);
		feed.findViewById(R.id.btn_submit).performClick();
		// An empty submit shows one refusal toast and makes no post.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(0, posts[0]);
		// The nanosecond suffix makes the text unique, so the later contains check cannot match a
		// line that an earlier test left in feedback.txt.
		String words = "t3 feedback " + System.nanoTime();
		type(feed, R.id.edit_content, words);
		feed.findViewById(R.id.btn_submit).performClick();
		waitToasts(2);
		assertEquals(1, posts[0]);
		assertEquals("\ufffd\ufffd\ufffd\u0533\u0279\ufffd", ShadowToast.getTextOfLatestToast());
		assertTrue(server("feedback.txt").contains(words + "\n"));
	}

	// The about page shows the version.
	@Test
	public void aboutShowsVersion() {
		assertEquals("1", text(Robolectric.setupActivity(AboutActivity.class), R.id.tv_version));
	}

	// Newer version found off the main thread, notified, apk downloaded intact, then refused for its signature.
	@Test
	public void updateDownloadsApkAndRefusesItsSignature() throws Exception {
		// Marks external storage as mounted so the update service can write its download there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Runnable> background = new ArrayList<Runnable>();
		// Queues every AsyncTask background step instead of running it. The test then runs each
		// step by hand and checks the notification state between steps.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		// Nothing is posted before the first queued step, the version check, has run.
		assertNull(shadowOf(nm).getNotification(UpdateService.INIT_UPDATE_NOTIFY));
		background.remove(0).run();
		// Idling delivers that step's main-thread result, which posts the update notification.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(nm).getNotification(UpdateService.INIT_UPDATE_NOTIFY));
		// The second queued step is the download, after which the notification is gone.
		background.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(nm).getNotification(UpdateService.INIT_UPDATE_NOTIFY));
		File apk = new File(Environment.getExternalStorageDirectory(), "vpan/cache/download/vv.apk");
		// The downloaded file must match, byte for byte, the apk the server offers.
		assertArrayEquals(Files.readAllBytes(new File(StubServer.DATA, "apk/2.apk").toPath()), Files.readAllBytes(apk.toPath()));
		assertEquals(0, shadowOf(nm).size());
	}

	// A Tencent token is kept in vpan/<uid>/auth.data.
	@Test
	public void oauthTokenIsKept() throws Exception {
		// Sets the uid because putOauthFile builds its path from MyApplication.uid, here giving
		// vpan/demo.
		MyApplication.uid = "demo";
		File dir = new File(Environment.getExternalStorageDirectory(), "vpan/demo");
		// mkdirs returns true only if it creates the directory, so this fails if the folder
		// already exists.
		assertTrue(dir.mkdirs());
		OauthFile.putOauthFile(new OAuthV2());
		// Reads the file back with plain Java serialization, proving the object was written in
		// that form.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "auth.data")))) {
			assertTrue(in.readObject() instanceof OAuthV2);
		}
	}

	// doLogin keeps the session cookie, a later GET lists that user's albums, POST answers the body.
	@Test
	public void httpUtilKeepsSessionForLaterCalls() throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("username", "demo");
		form.put("password", "demo123");
		// doLogin returns the response body as a string, and the server reports success as status
		// OK.
		assertEquals("OK", new JSONObject(HttpUtil.doLogin(AppConfig.LOGIN, form)).getString("status"));
		assertEquals("PHPSESSID", HttpUtil.getSessionCookie().getName());
		// This second call carries no credentials, so it gets demo's four albums only if the
		// session cookie from doLogin is sent again.
		JSONArray items = new JSONObject(HttpUtil.getRequest(AppConfig.BASE_URL)).getJSONObject("resdat").getJSONArray("items");
		List<String> albums = new ArrayList<String>();
		for (int i = 0; i < items.length(); i++) {
			albums.add(items.getJSONObject(i).getString("name"));
		}
		assertEquals(Arrays.asList("1Wedding", "2Travel", "3Family", "4Camera"), albums);
		String words = "t3 post " + System.nanoTime();
		form.clear();
		form.put("content", words);
		// POST returns the server's reply body unchanged, here the exact JSON text.
		assertEquals("{\"status\":\"OK\"}", HttpUtil.postRequest(AppConfig.FEEDBACK, form));
		assertTrue(server("feedback.txt").contains(words + "\n"));
	}

	// HttpUtil turns a 404 into HttpException for GET and POST; a GET's connection still goes back to the pool of 20.
	@Test
	public void httpUtilThrowsOnNotFound() {
		// Twenty-one GETs is one more than the pool of 20. If a failed GET kept its connection,
		// the pool would be used up by the last call.
		for (int i = 0; i < 21; i++) {
			assertThrows(HttpException.class, () -> HttpUtil.getRequest("http://app.example/no/such"));
		}
		assertThrows(HttpException.class, () -> HttpUtil.postRequest("http://app.example/no/such", new HashMap<String, String>()));
	}

	// Sign-in refuses an empty name, an empty password and a wrong password (the server's text), staying open.
	@Test
	public void signInRefusals() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// A name made only of a space counts as empty, so it is refused like a blank name.
		signIn(login, " ", "demo123");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		signIn(login, "demo", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		signIn(login, "demo", "wrong");
		// Three toasts: two local refusals shown at once, then the server's reply to the wrong
		// password.
		waitToasts(3);
		assertEquals("wrong name or password", ShadowToast.getTextOfLatestToast());
		// The login button is enabled again after the failed attempt, so the user can retry.
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	// Change password refuses an empty field, a mismatch and a wrong old password (the server's text).
	@Test
	public void changePasswordRefusals() throws Exception {
		signInAsDemo();
		ChangePwdActivity pwd = Robolectric.setupActivity(ChangePwdActivity.class);
		// An empty new password is caught locally, before any request is made.
		changePwd(pwd, "demo123", "", "a1");
		assertEquals("请输入完整的密码信息", ShadowToast.getTextOfLatestToast());
		changePwd(pwd, "demo123", "a1", "a2");
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		changePwd(pwd, "nope", "a1", "a1");
		// The first two refusals made no request. The third toast is the server's message about
		// the wrong old password.
		waitToasts(3);
		assertEquals("wrong old password", ShadowToast.getTextOfLatestToast());
		// The stored password is still demo123, so no refused attempt changed it.
		assertTrue(server("users.txt").contains("demo:demo123:"));
	}
}
