/*
 * Robolectric tests for the invitation maker. The full flow picks a photo, types the texts through
 * dialogs, picks a time and a map point, then previews and shares through the stub server and
 * checks the page that server renders. Further tests cover each empty-field refusal, the map's
 * confirm with no point, the time wheel's day clamping, and DBHelper's single stored row. The
 * helpers type, text, pickTime, refused and tap wrap the dialog, popup and touch plumbing. resetDb
 * runs both before and after each test, so a kept invitation never reaches another test.
 */
package com.bradevio.ee.vpan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bradevio.ee.vpan.activity.BaiduMapActivity;
import com.bradevio.ee.vpan.activity.ChoosePhotoActivity;
import com.bradevio.ee.vpan.activity.MakeInvatationActivity;
import com.bradevio.ee.vpan.activity.WebInvatationActivity;
import com.bradevio.ee.vpan.database.DBHelper;
import com.bradevio.ee.vpan.model.Invatation;
import com.citycs.wheelview.WheelView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

	@Before
	@After
	public void resetDb() {
		StubServer.resetDatabase();
	}

	// Photo, texts, time and map point make an invitation that is kept, previewed from the server and shared by its link.
	@Test
	public void makeInvitationPreviewsAndSharesServerLink() throws Exception {
		StubServer.signInAndSync();
		MakeInvatationActivity make = Robolectric.buildActivity(MakeInvatationActivity.class).setup().get();
		make.findViewById(R.id.relative_photo).performClick();
		IntentForResult pick = shadowOf(make).getNextStartedActivityForResult();
		assertEquals(ChoosePhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
		ChoosePhotoActivity choose = Robolectric.buildActivity(ChoosePhotoActivity.class, pick.intent).setup().get();
		GridView grid = (GridView) choose.findViewById(R.id.gv_photos);
		int pos = 0;
		// Walks the chooser's adapter until it finds the wedding photo's path. If the photo is
		// absent, getItem eventually runs past the end and the test fails.
		while (!((String) grid.getAdapter().getItem(pos)).endsWith("/1Wedding/wedding1.jpg")) {
			pos++;
		}
		// Clicking a grid item must finish the chooser with the chosen path in its "result" extra.
		grid.performItemClick(null, pos, pos);
		assertTrue(choose.isFinishing());
		String photo = shadowOf(choose).getResultIntent().getStringExtra("result");
		// Robolectric does not route results between activities, so the chooser's result intent is
		// handed back to the maker by hand.
		shadowOf(make).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		type(make, R.id.relative_zw, "Join us at noon");
		type(make, R.id.relative_address, "Rose Hall");
		type(make, R.id.relative_hphone, "111");
		type(make, R.id.relative_wphone, "222");
		make.findViewById(R.id.relative_times).performClick();
		// The time popup's submit confirms whatever the wheels show, so the time is then checked
		// only for its format.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String time = text(make, R.id.textView1);
		// The format is yyyy-MM-dd HH:mm, for example 2024-05-01 10:00.
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		make.findViewById(R.id.relative_ditu).performClick();
		IntentForResult where = shadowOf(make).getNextStartedActivityForResult();
		assertEquals(BaiduMapActivity.class.getName(), where.intent.getComponent().getClassName());
		BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, where.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View m = map.findViewById(R.id.bmapView);
		// Taps 10 px to the right of the map's centre.
		tap(m, m.getWidth() / 2f + 10, m.getHeight() / 2f);
		map.findViewById(R.id.btn_confirm).performClick();
		Intent point = shadowOf(map).getResultIntent();
		// The point comes back as strings with three decimals, jingdu 116.405 and weidu 39.915.
		assertEquals("116.405", point.getStringExtra("jingdu"));
		assertEquals("39.915", point.getStringExtra("weidu"));
		shadowOf(make).receiveResult(where.intent, Activity.RESULT_OK, point);
		// Drains every activity started so far, so the polling below sees only what preview
		// starts.
		while (shadowOf(make).getNextStartedActivity() != null) {
		}

		make.findViewById(R.id.preview).performClick();
		// Preview must already have stored the invitation, with each typed field, the time, the
		// photo and the point read back from DBHelper.
		Invatation kept = DBHelper.getInstance(make).getInvatation();
		assertEquals("Join us at noon", kept.getContent());
		assertEquals("Rose Hall", kept.getAddress());
		assertEquals("111", kept.gethPhone());
		assertEquals("222", kept.getwPhone());
		assertEquals(time, kept.getTimes());
		assertEquals(photo, kept.getPath());
		assertEquals("116.405", kept.getJingdu());
		// Preview reaches the server off the main thread. Peeking waits for the start without
		// consuming it, so the next line can take it.
		StubServer.waitFor(() -> shadowOf(make).peekNextStartedActivity() != null);
		Intent web = shadowOf(make).getNextStartedActivity();
		assertEquals(WebInvatationActivity.class.getName(), web.getComponent().getClassName());
		String url = web.getStringExtra("url");
		assertTrue(url, url.startsWith("http://invite.example/app/c/invite/show/"));
		// Fetches the preview link to check that the server rendered the typed fields, with the
		// two phones joined as "111 / 222".
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			// The \A delimiter makes next() return the whole stream as one token.
			String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			assertTrue(page, page.contains("Join us at noon") && page.contains("Rose Hall") && page.contains("111 / 222") && page.contains(time));
		}

		make.findViewById(R.id.ok).performClick();
		StubServer.waitFor(() -> shadowOf(make).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(make).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// Share must send text ending in the invitation link with a numeric id.
		assertTrue(shared, shared.matches(".*http://invite\\.example/app/c/invite/show/\\d+"));
	}

	// Each missing part of the invitation is refused by preview and share with its toast; nothing kept or sent.
	@Test
	public void incompleteInvitationIsRefusedAndNotSent() {
		MakeInvatationActivity make = Robolectric.buildActivity(MakeInvatationActivity.class).setup().get();
		// Both preview and share must show the same toast for the first empty field. Fields are
		// checked in this order: content, photo, time, address, phones, map point.
		refused(make, "请柬内容是空的!");
		((TextView) make.findViewById(R.id.textView0)).setText("words");
		refused(make, "请柬照片是空的!");
		make.findViewById(R.id.relative_photo).performClick();
		Intent pick = shadowOf(make).getNextStartedActivityForResult().intent;
		// Any path in the "result" extra counts as a chosen photo; the file need not exist.
		shadowOf(make).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", "/sdcard/a.jpg"));
		refused(make, "请柬时间是空的!");
		((TextView) make.findViewById(R.id.textView1)).setText("2024-05-01 10:00");
		refused(make, "酒店的地址是空的!");
		((TextView) make.findViewById(R.id.textView3)).setText("hall");
		((TextView) make.findViewById(R.id.textView5)).setText("222");
		refused(make, "新郎或新娘的电话号码是空的!");
		((TextView) make.findViewById(R.id.textView4)).setText("111");
		((TextView) make.findViewById(R.id.textView5)).setText("");
		refused(make, "新郎或新娘的电话号码是空的!");
		((TextView) make.findViewById(R.id.textView5)).setText("222");
		refused(make, "您需要在地图上标记出酒店的位置!");
		// Refused clicks show no dialog and write nothing to the database.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(DBHelper.getInstance(make).getInvatation());
	}

	// Confirming the map with no point marked is refused and the map stays open.
	@Test
	public void mapConfirmWithoutPointStaysOpen() {
		BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class).setup().get();
		map.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请在地图上点选位置", ShadowToast.getTextOfLatestToast());
		assertFalse(map.isFinishing());
	}

	// The time picker starts from the shown time and keeps the day within the chosen month.
	@Test
	public void selectDayParsesTimeAndClampsDayToMonth() {
		MakeInvatationActivity make = Robolectric.buildActivity(MakeInvatationActivity.class).setup().get();
		TextView times = (TextView) make.findViewById(R.id.textView1);
		times.setText("2024-01-31 08:05");
		// A month of -1 leaves the month wheel untouched, so submitting gives back the parsed time
		// unchanged.
		assertEquals("2024-01-31 08:05", pickTime(make, -1));
		// Month wheel item 1 is February. Day 31 becomes 29 because 2024 is a leap year.
		assertEquals("2024-02-29 08:05", pickTime(make, 1));
	}

	// DBHelper keeps one invitation: update rewrites it, and each column is read into its own field.
	@Test
	public void dbUpdateRewritesTheOneRowAndReadsEveryColumn() {
		DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		db.insertInvatation(invitation("a"));
		check(db.getInvatation(), "a");
		// Update with a null first argument still rewrites the one row, and the row count stays 1.
		db.update(null, invitation("b"));
		assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "invatation"));
		check(db.getInvatation(), "b");
	}

	/**
	 * Prefixing every field with k makes each column value distinct, so a swapped column shows up
	 * in check.
	 */
	private static Invatation invitation(String k) {
		Invatation i = new Invatation();
		i.setContent(k + "content");
		i.setTimes(k + "times");
		i.setJingdu(k + "jingdu");
		i.setWeidu(k + "weidu");
		i.setAddress(k + "address");
		i.sethPhone(k + "hphone");
		i.setwPhone(k + "wphone");
		i.setPath(k + "path");
		return i;
	}

	private static void check(Invatation i, String k) {
		// Joins all eight getters with "|" into one string, so a single assertion shows every
		// mismatching column at once.
		assertEquals(k + "content|" + k + "times|" + k + "jingdu|" + k + "weidu|" + k + "address|" + k + "hphone|" + k + "wphone|" + k + "path",
				i.getContent() + "|" + i.getTimes() + "|" + i.getJingdu() + "|" + i.getWeidu() + "|" + i.getAddress() + "|" + i.gethPhone() + "|" + i.getwPhone() + "|" + i.getPath());
	}

	/**
	 * Opens the time popup, sets the month wheel to the item month when it is 0 or more, submits,
	 * idles, and returns the time now shown.
	 */
	private static String pickTime(Activity make, int month) {
		make.findViewById(R.id.relative_times).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		if (month >= 0) {
			((WheelView) popup.findViewById(R.id.month)).setCurrentItem(month);
		}
		popup.findViewById(R.id.submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return text(make, R.id.textView1);
	}

	/**
	 * Resets toasts before each click, so a toast from the first button cannot satisfy the check
	 * for the second.
	 */
	private static void refused(Activity make, String toast) {
		for (int button : new int[] { R.id.preview, R.id.ok }) {
			ShadowToast.reset();
			make.findViewById(button).performClick();
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Each row opens an AlertDialog whose view is a single EditText. The positive button commits
	 * the typed text, and idling lets it reach the screen.
	 */
	private static void type(Activity a, int row, String text) {
		a.findViewById(row).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sends a DOWN, then an UP 50 ms later at the same spot, straight to the view.
	 */
	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
