/*
 * Robolectric tests that drive the gallery flow from the main screen. After
 * StubServer.signInAndSync, the demo albums sit on external storage. The tests then open a tab's
 * gallery, page through photos, zoom, record voice notes, share, and start invitations. The
 * helpers chain together: tab selects a pager page and finds its child fragment, gallery clicks
 * that page's image and builds the started ImageGalleryActivity, and page and photo read views out
 * of its HorizontalPager. reset runs before each test and clears the stub database and the static
 * player fields, so no test sees state left by another.
 */
package com.bradevio.ee.vpan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevio.ee.vpan.activity.ImageGalleryActivity;
import com.bradevio.ee.vpan.activity.MakeInvatationActivity;
import com.bradevio.ee.vpan.activity.OneActivity;
import com.bradevio.ee.vpan.activity.OriginalImageView;
import com.bradevio.ee.vpan.activity.ZoomImageActivity;
import com.bradevio.ee.vpan.database.DBHelper;
import com.bradevio.ee.vpan.file.SingleMediaDuration;
import com.bradevio.ee.vpan.file.SingleMediaPlayer;
import com.bradevio.ee.vpan.model.ViewphotosInfo;
import com.bradevio.wby.utility.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	@Before
	public void reset() {
		StubServer.resetDatabase();
		// Clears the static fields holding the shared player and duration helpers, so nothing from
		// an earlier test carries over.
		ReflectionHelpers.setStaticField(SingleMediaPlayer.class, "player", null);
		ReflectionHelpers.setStaticField(SingleMediaDuration.class, "duration", null);
	}

	/**
	 * Runs every task queued on the paused main looper. Clicks that post work need this before
	 * their effects can be asserted.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Folder of one category under the demo user's directory, vpan/demo on external storage.
	 */
	private static File album(String name) {
		return new File(Environment.getExternalStorageDirectory(), "vpan/demo/" + name);
	}

	/**
	 * Moves the pager to page i and runs the fragment work that follows. It then returns the view
	 * of the child fragment whose "position" argument is i, or null when none is attached.
	 */
	private static View tab(OneActivity one, int i) {
		((ViewPager) one.findViewById(R.id.pager)).setCurrentItem(i);
		idle();
		Fragment pages = one.getSupportFragmentManager().findFragmentByTag("ContentViewPageFragment");
		for (Fragment f : pages.getChildFragmentManager().getFragments()) {
			if (f.getArguments().getInt("position") == i) {
				return f.getView();
			}
		}
		return null;
	}

	/**
	 * Clicking the tab's image only records a started intent. That intent is replayed into a fully
	 * set-up ImageGalleryActivity, because Robolectric does not launch it by itself.
	 */
	private static ImageGalleryActivity gallery(OneActivity one, int i) {
		tab(one, i).findViewById(R.id.imageView).performClick();
		return Robolectric.buildActivity(ImageGalleryActivity.class, shadowOf(one).getNextStartedActivity()).setup().get();
	}

	private static View page(ImageGalleryActivity g, int i) {
		return ((HorizontalPager) g.findViewById(R.id.hp)).getChildAt(i);
	}

	/**
	 * Null means the page's photo view holds no drawable, which the paging tests read as a page
	 * that is released or not yet loaded.
	 */
	private static Bitmap photo(ImageGalleryActivity g, int i) {
		Drawable d = ((ImageView) page(g, i).findViewById(R.id.photo)).getDrawable();
		return d == null ? null : ((BitmapDrawable) d).getBitmap();
	}

	/**
	 * Consumes the next started intent, so successive calls check successive starts.
	 */
	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Provider that the camera test registers under the authority "media". call turns the path
	 * argument into a file Uri under EXTRA_STREAM, and every other operation returns null or 0.
	 */
	public static class Media extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Clicks the share icon on page i, then returns the content of the latest popup window that
	 * the application shadow recorded.
	 */
	private static View popup(ImageGalleryActivity g, int i) {
		page(g, i).findViewById(R.id.shareImage).performClick();
		idle();
		return ((ShadowApplication) Shadow.extract(g.getApplication())).getLatestPopupWindow().getContentView();
	}

	/**
	 * Builds one MotionEvent with a pointer per x,y pair. For example, touch(a, ACTION_MOVE, 0,
	 * 200, 400, 200) gives two pointers, ids 0 and 1, at (0,200) and (400,200). An odd trailing
	 * value is ignored because n = length / 2.
	 */
	private static void touch(Activity a, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	// A camera shot lands in the chosen local album and its tab counts it.
	@Test
	public void cameraPhotoGoesIntoChosenLocalAlbum() throws Exception {
		OneActivity one = StubServer.signInAndSync();
		Robolectric.setupContentProvider(Media.class, "media");
		one.findViewById(R.id.cemera).performClick();
		Intent shot = shadowOf(one).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The app picks where the camera writes. The test writes a real 40x30 JPEG to that output
		// path, as a camera would.
		File taken = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(taken)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Delivers RESULT_OK for the capture request, which makes the app ask where to put the
		// shot. The positive button confirms the dialog's current choice.
		shadowOf(one).receiveResult(shot, Activity.RESULT_OK, new Intent());
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(new File(album("4Camera"), taken.getName()).isFile());
		// Tab 3 is the 4Camera album. It shows 2 after this one shot, so the album already held
		// one photo.
		assertEquals("2", ((TextView) tab(one, 3).findViewById(R.id.number)).getText().toString());
	}

	// Paging shows "n/count", loads the neighbours and releases pages two away.
	@Test
	public void galleryPagesLoadNeighboursAndReleaseFarOnes() throws Exception {
		ImageGalleryActivity g = gallery(StubServer.signInAndSync(), 1);
		HorizontalPager hp = (HorizontalPager) g.findViewById(R.id.hp);
		// On opening, only the first page and its neighbour are loaded, so page 2 starts without a
		// bitmap.
		assertNull(photo(g, 2));
		// On screen 1, pages 0 and 2 are both neighbours and must be loaded. The counter reads
		// position + 1 over the album size: 1 + 1 over 3 gives "2/3".
		hp.setCurrentScreen(1, false);
		assertEquals("2/3", ((TextView) page(g, 1).findViewById(R.id.which)).getText().toString());
		assertNotNull(photo(g, 0));
		assertNotNull(photo(g, 2));
		// From screen 2, page 0 is two away and must be released.
		hp.setCurrentScreen(2, false);
		assertNull(photo(g, 0));
	}

	// Paging: a jump of more than one page is ignored, so the first page is not released.
	@Test
	public void galleryIgnoresJumpOfMoreThanOnePage() throws Exception {
		ImageGalleryActivity g = gallery(StubServer.signInAndSync(), 1);
		((HorizontalPager) g.findViewById(R.id.hp)).setCurrentScreen(2, false);
		// Jumping straight from 0 to 2 counts as more than one step, so page 0 keeps its bitmap
		// even though it is two pages away.
		assertNotNull(photo(g, 0));
	}

	// A tap opens the zoom screen; a pinch scales, a drag keeps the zoomed photo covering the screen.
	@Test
	public void zoomPinchScalesAndDragStaysInBounds() throws Exception {
		ImageGalleryActivity g = gallery(StubServer.signInAndSync(), 1);
		page(g, 0).findViewById(R.id.photo).performClick();
		Intent open = shadowOf(g).getNextStartedActivity();
		// The zoom screen receives the photo's plain file path in the "uri" extra, not a content
		// Uri.
		assertEquals(new File(album("2Travel"), "travel1.jpg").getPath(), open.getStringExtra("uri"));
		ZoomImageActivity z = Robolectric.buildActivity(ZoomImageActivity.class, open).setup().get();
		OriginalImageView v = (OriginalImageView) z.findViewById(R.id.demoiamge);
		// The two fingers start 100 px apart at x 100 and 200. They move to x 0 and 400, 400 px
		// apart, so the pinch scale is 400 / 100 = 4.
		touch(z, MotionEvent.ACTION_DOWN, 100, 200);
		touch(z, MotionEvent.ACTION_POINTER_2_DOWN, 100, 200, 200, 200);
		touch(z, MotionEvent.ACTION_MOVE, 100, 200, 200, 200);
		touch(z, MotionEvent.ACTION_MOVE, 0, 200, 400, 200);
		assertEquals(4f, v.getScale(), 0.01f);
		touch(z, MotionEvent.ACTION_POINTER_2_UP, 0, 200, 400, 200);
		touch(z, MotionEvent.ACTION_UP, 0, 200);
		// A fresh one-finger drag of (10, 20) after zooming, made to push the image past its edge.
		touch(z, MotionEvent.ACTION_DOWN, 100, 100);
		touch(z, MotionEvent.ACTION_MOVE, 110, 120);
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		// m[2] and m[5] are the matrix's x and y translation. The left and top edges must stay at
		// or beyond the screen origin, and the far edges, offset by getMW and getMH, must reach
		// the screen size.
		assertTrue(m[2] <= 0 && m[2] + v.getMW() >= ZoomImageActivity.screenWidth);
		assertTrue(m[5] <= 0 && m[5] + v.getMH() >= ZoomImageActivity.screenHeight);
	}

	/**
	 * Presses the record button and lets one second of main-looper time pass while it is held. It
	 * then ends the touch with the given action, ACTION_UP or ACTION_CANCEL.
	 */
	private static void hold(Button record, int release) {
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 1000, release, 10, 10, 0));
	}

	// A held record button makes a note that is uploaded, listed off the main thread, shown with its seconds, played, then deleted here and on the server.
	@Test
	public void voiceNoteIsRecordedUploadedPlayedAndDeleted() throws Exception {
		// The server-side copy of the note. The finally block deletes it, so a failed assertion
		// does not leave it for later tests.
		File server = new File(StubServer.DATA, "demo/2Travel/travel1.mp3");
		try {
			OneActivity one = StubServer.signInAndSync();
			final boolean[] fetchedOnMain = { false };
			// Wraps the shared HTTP client to record whether any getSync runs on the main thread.
			// The list refresh after the upload must happen elsewhere.
			MyApplication.http = new FinalHttp() {
				@Override
				public Object getSync(String url) {
					fetchedOnMain[0] |= Looper.myLooper() == Looper.getMainLooper();
					return super.getSync(url);
				}
			};
			// A new FinalHttp starts without the sign-in session cookie, so it is copied in to
			// keep the requests signed in.
			MyApplication.http.addHeader("Cookie", "PHPSESSID=" + HttpUtil.getSessionCookie().getValue());
			File note = new File(album("2Travel"), "travel1.mp3");
			File data = new File(album("2Travel"), "data.txt");
			// Tells the shadow media player that the note will play for 3000 ms, which the button
			// later shows as 3 seconds.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
			ImageGalleryActivity g = gallery(one, 1);
			Button record = (Button) page(g, 0).findViewById(R.id.record);
			hold(record, MotionEvent.ACTION_UP);
			List<ViewphotosInfo> photos = ReflectionHelpers.getField(g, "photoInfoes");
			// The upload runs on another thread, so the test polls until it has given the first
			// photo a mid.
			StubServer.waitFor(() -> photos.get(0).getMid() != null);
			// The album's data.txt must now list the note by name.
			assertTrue(new String(Files.readAllBytes(data.toPath())).contains("travel1.mp3"));
			assertFalse(fetchedOnMain[0]);
			assertTrue(note.isFile() && server.isFile());
			assertEquals("3\u301e", record.getText().toString());
			assertFalse(SingleMediaPlayer.getInstance().isPlay());
			record.performClick();
			// A plain click on the recorded button starts playback.
			assertTrue(SingleMediaPlayer.getInstance().isPlay());

			// A long click asks to delete the note. Confirming removes the server copy, which is
			// awaited because it happens off the main thread, and then the local file.
			record.performLongClick();
			idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			StubServer.waitFor(() -> !server.exists());
			assertFalse(note.exists());

			// A swipe that takes the touch from the button ends the note too; a failed upload closes its dialog.
			MyApplication.http = new FinalHttp() {
				@Override
				public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> cb) {
					cb.onFailure(new IOException("no network"), null);
				}
			};
			hold(record, MotionEvent.ACTION_CANCEL);
			idle();
			// After the failed upload, the local note is kept and the photo still counts as having
			// audio.
			assertTrue(note.isFile() && photos.get(0).isExistsAudio());
			// No dialog opened during the failed upload may still be showing.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				assertFalse(d.isShowing());
			}
		} finally {
			server.delete();
		}
	}

	// The system share sends the current photo with the spread words.
	@Test
	public void shareSendsCurrentPhotoWithSpreadWords() throws Exception {
		ImageGalleryActivity g = gallery(StubServer.signInAndSync(), 1);
		((HorizontalPager) g.findViewById(R.id.hp)).setCurrentScreen(1, false);
		popup(g, 1).findViewById(R.id.share_system).performClick();
		Intent chooser = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(album("2Travel"), "travel2.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// Passing the text as the assertion message shows the whole shared text when a phrase is
		// absent.
		assertTrue(text, text.contains("Best wishes from the Vpan demo album") && text.contains("Make your own voice album at www.adsite.example"));
	}

	// An invitation keeps the current server photo (inserted, then updated) and opens the maker; a local photo is refused.
	@Test
	public void invitationTakesServerPhotoAndRefusesLocalOne() throws Exception {
		OneActivity one = StubServer.signInAndSync();
		ImageGalleryActivity g = gallery(one, 1);
		popup(g, 0).findViewById(R.id.create_iv).performClick();
		// The first invitation from a server photo stores that photo's path and opens the maker.
		assertEquals(new File(album("2Travel"), "travel1.jpg").getPath(), DBHelper.getInstance(g).getInvatation().getPath());
		assertEquals(MakeInvatationActivity.class.getName(), started(g));
		((HorizontalPager) g.findViewById(R.id.hp)).setCurrentScreen(1, false);
		popup(g, 1).findViewById(R.id.create_iv).performClick();
		assertEquals(MakeInvatationActivity.class.getName(), started(g));
		assertEquals(new File(album("2Travel"), "travel2.jpg").getPath(), DBHelper.getInstance(g).getInvatation().getPath());

		// Tab 3 holds local photos. The refusal is only a toast, so no activity is started.
		g = gallery(one, 3);
		popup(g, 0).findViewById(R.id.create_iv).performClick();
		assertEquals("本地照片不能创建有声请柬...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(g).getNextStartedActivity());
	}

	// The camera shot's move: copyfile copies to a new folder and removes the source; a file onto itself, or one that can't be written, stays.
	@Test
	public void copyfileMovesFile() throws Exception {
		OneActivity one = StubServer.signInAndSync();
		File from = new File(album("4Camera"), "camera1.jpg");
		byte[] bytes = Files.readAllBytes(from.toPath());
		// Copying a file onto itself must leave it in place, even with the third argument true.
		one.copyfile(from, from, true);
		assertTrue(from.isFile());
		File to = new File(album("New"), "camera1.jpg");
		// Copying into a folder that does not yet exist creates it, writes the same bytes, and
		// removes the source.
		one.copyfile(from, to, true);
		assertFalse(from.exists());
		assertArrayEquals(bytes, Files.readAllBytes(to.toPath()));
		File folder = new File(album("New"), "taken.jpg");
		// Making taken.jpg a non-empty directory means the target cannot be written as a file. The
		// copy then fails and the source keeps its bytes.
		assertTrue(new File(folder, "kept").mkdirs());
		one.copyfile(to, folder, true);
		assertArrayEquals(bytes, Files.readAllBytes(to.toPath()));
	}
}
