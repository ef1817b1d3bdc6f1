/*
 * Robolectric tests for rules below the screens. They cover album folders and data.txt files read
 * into MyApplication's static lists, the file-name helpers, the download queue and manager, and
 * resumable downloads against a local HttpServer. They also cover the main screen's side menu and
 * back dialog, bitmap scaling, the shared media helpers, and a category list that cannot be
 * fetched. The helpers write files under external storage, build data.txt JSON with items, and
 * replace the server album list through serverAlbums. Most tests set MyApplication statics
 * directly before building anything, so that setup must come first.
 */
package com.bradevio.ee.vpan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradevio.ee.vpan.activity.ContentViewPageFragment;
import com.bradevio.ee.vpan.activity.MakeInvatationActivity;
import com.bradevio.ee.vpan.activity.MenuFragment;
import com.bradevio.ee.vpan.activity.OneActivity;
import com.bradevio.ee.vpan.activity.SetFragment;
import com.bradevio.ee.vpan.adapter.MenuAdapter;
import com.bradevio.ee.vpan.dowload.DowloadManger;
import com.bradevio.ee.vpan.dowload.DowloadThread;
import com.bradevio.ee.vpan.dowload.RequestListener;
import com.bradevio.ee.vpan.dowload.TaskQueue;
import com.bradevio.ee.vpan.file.FileOperateImpl;
import com.bradevio.ee.vpan.file.SingleMediaDuration;
import com.bradevio.ee.vpan.file.SingleMediaPlayer;
import com.bradevio.ee.vpan.model.Directory;
import com.bradevio.ee.vpan.model.ViewphotosInfo;
import com.bradevio.ee.vpan.model.VpanBaseInfo;
import com.bradevio.ee.vpan.model.VpnChildInfo;
import com.bradevio.ee.vpan.readconfig.ChildConfig;
import com.bradevio.ee.vpan.util.ScalingUtilities;
import com.bradevio.ee.vpan.util.ScalingUtilities.ScalingLogic;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Writes UTF-8 text to a path under external storage, creating parent folders, and returns the
	 * file.
	 */
	private static File write(String path, String text) throws IOException {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/**
	 * Builds a data.txt body. For example, items("a", "b") gives
	 * {"resdat":{"items":[{"name":"a"},{"name":"b"}]}}, with a comma only between entries.
	 */
	private static String items(String... names) {
		StringBuilder b = new StringBuilder();
		for (String n : names)
			b.append(b.length() > 0 ? "," : "").append("{\"name\":\"" + n + "\"}");
		return "{\"resdat\":{\"items\":[" + b + "]}}";
	}

	/**
	 * Replaces the server album list with entries that carry only a name.
	 */
	private static void serverAlbums(String... names) {
		MyApplication.baseInfo = new ArrayList<VpanBaseInfo>();
		for (String n : names) {
			VpanBaseInfo b = new VpanBaseInfo();
			b.setName(n);
			MyApplication.baseInfo.add(b);
		}
	}

	private static String path(String rel) {
		return new File(Environment.getExternalStorageDirectory(), rel).getPath();
	}

	// Album folders: server albums from data.txt (images, voice note by addition, none without it), local ones from disk (voice note x.mp3_<n>), counts, covers, missing data.txt.
	@Test
	public void fileOperateReadsServerAndLocalAlbums() throws Exception {
		FileOperateImpl impl = new FileOperateImpl();
		serverAlbums("s1", "s2", "s3");
		MyApplication.uid = "u";
		// The user's data.txt lists s1, which is a server album, loc, which is not on the server
		// and so is local, and gone, which has no folder. Only s1 and loc become directories.
		write("vpan/u/data.txt", items("s1", "loc", "gone"));
		// s1 lists p1.jpg, whose addition 2 links it to the audio item with id 2, then p2.jpg with
		// no addition, then an image named "null" that has no file.
		write("vpan/u/s1/data.txt", "{\"resdat\":{\"items\":[{\"id\":\"1\",\"name\":\"p1.jpg\",\"type\":\"image\",\"addition\":2},"
				+ "{\"id\":\"2\",\"name\":\"p1.mp3\",\"type\":\"audio\",\"addition\":0},{\"id\":\"3\",\"name\":\"p2.jpg\",\"type\":\"image\"},"
				+ "{\"id\":\"4\",\"name\":\"null\",\"type\":\"image\",\"addition\":0}]}}");
		// extra.png is on disk but not listed, notes.txt is not an image, and a.mp3_7 is loc's
		// note for a.jpg.
		for (String f : new String[] { "s1/p1.jpg", "s1/p2.jpg", "s1/extra.png", "s1/p1.mp3", "loc/a.jpg", "loc/a.mp3_7", "loc/b.png", "loc/notes.txt" })
			write("vpan/u/" + f, "x");
		impl.setInfos("u");
		assertEquals(2, MyApplication.directories.size());
		assertEquals(2, MyApplication.photoinfos.size());
		Directory s1 = MyApplication.directories.get(0), loc = MyApplication.directories.get(1);
		assertEquals("s1", s1.getFileName());
		assertEquals("loc", loc.getFileName());
		// Only listed images that have files count, which are p1 and p2; extra.png and the "null"
		// entry are left out.
		assertEquals(2, s1.getChildFileCount());
		assertEquals(path("vpan/u/s1/p1.jpg"), s1.getChildBitmapPath());
		// loc counts its images a.jpg and b.png; the .mp3_7 and .txt files are left out.
		assertEquals(2, loc.getChildFileCount());
		// loc's cover is whichever photo comes first in its list, because the disk listing has no
		// fixed order.
		assertEquals(MyApplication.photoinfos.get(1).get(0).getPath(), loc.getChildBitmapPath());
		List<ViewphotosInfo> server = MyApplication.photoinfos.get(0);
		assertEquals(Arrays.asList(path("vpan/u/s1/p1.jpg"), path("vpan/u/s1/p2.jpg")), Arrays.asList(server.get(0).getPath(), server.get(1).getPath()));
		assertEquals("1", server.get(0).getId());
		assertEquals("2", server.get(0).getMid());
		assertTrue(server.get(0).isExistsAudio());
		assertEquals(path("vpan/u/s1/p1.mp3"), ReflectionHelpers.getField(server.get(0), "audioPath"));
		assertFalse(server.get(1).isExistsAudio());
		Map<String, ViewphotosInfo> local = new HashMap<String, ViewphotosInfo>();
		for (ViewphotosInfo v : MyApplication.photoinfos.get(1))
			local.put(new File(v.getPath()).getName(), v);
		assertEquals(new HashSet<String>(Arrays.asList("a.jpg", "b.png")), local.keySet());
		assertTrue(local.get("a.jpg").isExistsAudio());
		assertEquals(path("vpan/u/loc/a.mp3_7"), ReflectionHelpers.getField(local.get("a.jpg"), "audioPath"));
		assertFalse(local.get("b.png").isExistsAudio());
		List<String> photos = impl.getPhotoPaths();
		// getPhotoPaths reads the folders from disk, so s1 gives three images, including the
		// unlisted extra.png, and loc adds its two after them in no fixed order.
		assertEquals(5, photos.size());
		assertEquals(new HashSet<String>(Arrays.asList(path("vpan/u/loc/a.jpg"), path("vpan/u/loc/b.png"))), new HashSet<String>(photos.subList(3, 5)));
		List<Directory> dirs = impl.getUserFiledirectory();
		// Here s1 counts 3 from disk, unlike the 2 that setInfos takes from its data.txt.
		assertEquals(3, dirs.get(0).getChildFileCount());
		assertEquals(2, dirs.get(1).getChildFileCount());
		assertTrue(photos.subList(3, 5).contains(dirs.get(1).getChildBitmapPath()));
		// A user with no data.txt empties both static lists rather than keeping the previous
		// user's.
		impl.setInfos("nobody");
		assertTrue(MyApplication.directories.isEmpty() && MyApplication.photoinfos.isEmpty());
	}

	// Name helpers cut at the last dot or underscore and keep names without one.
	@Test
	public void fileNameHelpersKeepNamesWithoutSeparator() {
		FileOperateImpl f = new FileOperateImpl();
		assertEquals("jpg", f.getExtensionName("pic.tar.jpg"));
		assertEquals("README", f.getExtensionName("README"));
		// A trailing dot keeps the name whole, so "a." has no empty extension.
		assertEquals("a.", f.getExtensionName("a."));
		assertNull(f.getExtensionName(null));
		assertEquals("", f.getExtensionName(""));
		assertEquals("a.b", f.getSuffixfrontName("a.b.jpg"));
		assertEquals("a.", f.getSuffixfrontName("a."));
		assertEquals("a_b", f.getFileIdName("a_b_3"));
		assertEquals("abc_", f.getFileIdName("abc_"));
		// getFileIdName cuts at the last underscore, so x.mp3_7 gives x.mp3, and getFileMp3Id
		// gives the part after it, 7.
		assertEquals("x.mp3", f.getFileIdName("x.mp3_7"));
		assertEquals("3", f.getGLIdName("a_b_3"));
		assertEquals("abc_", f.getGLIdName("abc_"));
		assertEquals("abc", f.getGLIdName("abc"));
		assertEquals("7", f.getFileMp3Id("x.mp3_7"));
	}

	// Only offer counts into getSumSize; the first execute starts three downloads, later ones one each, finished ones pull the rest.
	@Test
	public void queueCountsOffersAndManagerStartsThreeThenOne() throws Exception {
		TaskQueue q = TaskQueue.getTaskQueue();
		q.clear();
		int sum = q.getSumSize();
		for (int i = 0; i < 5; i++) {
			VpnChildInfo vp = new VpnChildInfo();
			vp.setName("f" + i);
			vp.setCatalog("vpan/q/");
			vp.setUrl("no-url");
			// The fifth item goes in with add rather than offer, so four offers raise the sum by
			// exactly 4.
			if (i == 4)
				q.add(vp);
			else
				q.offer(vp);
		}
		assertEquals(sum + 4, q.getSumSize());
		final AtomicInteger done = new AtomicInteger();
		// Clearing the cached manager makes getInstance create one here, and assertSame then
		// checks that it is reused.
		ReflectionHelpers.setStaticField(DowloadManger.class, "dw", null);
		DowloadManger dm = DowloadManger.getInstance();
		assertSame(dm, DowloadManger.getInstance());
		RequestListener l = new RequestListener() {
			public void onComplete(String response) {
				done.incrementAndGet();
			}

			public void onIOException(IOException e) {
			}
		};
		dm.setRequestListener(l);
		dm.execute();
		// Five items are queued. The first execute takes three, leaving 2; the second takes one,
		// leaving 1; finished downloads pull the rest.
		assertEquals(2, q.size());
		dm.execute();
		assertEquals(1, q.size());
		// Every task, even with the unfetchable "no-url", must end in onComplete for done to reach
		// 5.
		StubServer.waitFor(() -> done.get() == 5);
		assertTrue(q.isEmpty());
		assertEquals(sum + 4, q.getSumSize());
		// A manager built with its own listener must also run on the now empty queue without
		// failing.
		new DowloadManger(l).execute();
	}

	// Download: resume Range from the .sync length, 200 written and renamed, 206 appended at the range start, existing file not fetched, other codes not written, paths outside storage refused.
	@Test
	public void downloadResumesWritesAndRefusesPathsOutsideStorage() throws Exception {
		final List<String> ranges = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Records each request's Range header, or "null" when absent. It answers 404 for paths
		// containing "missing", 206 for "part" and 200 otherwise, always with the body "hello".
		server.createContext("/", x -> {
			ranges.add(String.valueOf(x.getRequestHeaders().getFirst("Range")));
			byte[] body = "hello".getBytes();
			String p = x.getRequestURI().getPath();
			x.sendResponseHeaders(p.contains("missing") ? 404 : p.contains("part") ? 206 : 200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		final List<IOException> errors = new ArrayList<IOException>();
		final AtomicInteger done = new AtomicInteger();
		RequestListener l = new RequestListener() {
			public void onComplete(String response) {
				done.incrementAndGet();
			}

			public void onIOException(IOException e) {
				errors.add(e);
			}
		};
		Handler h = new Handler(Looper.getMainLooper());
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			// A 20-byte .sync partial, while the declared length is 100.
			write("vpan/d/a.jpg.sync", "0123456789ABCDEFGHIJ");
			new DowloadThread(child(base + "a", "vpan/d/", "a.jpg", 100), l, h).run();
			// The first request must carry Range "bytes=12" for this partial.
			assertEquals(Arrays.asList("bytes=12"), ranges);
			// On a 200 reply the body replaces the partial, so the file holds only "hello" and the
			// .sync file is renamed away.
			assertEquals("hello", new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "vpan/d/a.jpg").toPath())));
			assertFalse(new File(Environment.getExternalStorageDirectory(), "vpan/d/a.jpg.sync").exists());
			// A second run for a.jpg finds the finished file and makes no request.
			new DowloadThread(child(base + "a", "vpan/d/", "a.jpg", 100), l, h).run();
			assertEquals(1, ranges.size());
			new DowloadThread(child(base + "missing", "vpan/d/", "m.jpg", 5), l, h).run();
			// The 404 request carried no Range because there was no partial. It writes no file and
			// is not reported as an IOException.
			assertEquals("null", ranges.get(1));
			assertFalse(new File(Environment.getExternalStorageDirectory(), "vpan/d/m.jpg").exists());
			assertTrue(errors.isEmpty());
			// A catalog or name that climbs out of external storage is refused with an IOException
			// before any request is made.
			new DowloadThread(child(base + "b", "../out/", "b.jpg", 5), l, h).run();
			new DowloadThread(child(base + "b", "vpan/", "../../b.jpg", 5), l, h).run();
			assertEquals(2, errors.size());
			assertEquals(2, ranges.size());
			// Neither refused file appears beside the storage root.
			assertFalse(new File(Environment.getExternalStorageDirectory().getParentFile(), "out").exists());
			assertFalse(new File(Environment.getExternalStorageDirectory().getParentFile(), "b.jpg").exists());
			// Five runs so far, so each one, refused or not, must have reported onComplete.
			assertTrue(done.get() >= 5);
			write("vpan/d/p.jpg.sync", "0123456789ABCDEFGHIJ");
			new DowloadThread(child(base + "part", "vpan/d/", "p.jpg", 100), l, h).run();
			// On a 206 the body is written at the range start. The first 12 bytes, "0123456789AB",
			// stay, "hello" follows, and the rest of the partial is dropped.
			assertEquals("0123456789ABhello", new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "vpan/d/p.jpg").toPath())));
		} finally {
			server.stop(0);
		}
	}

	private static VpnChildInfo child(String url, String catalog, String name, long length) {
		VpnChildInfo vp = new VpnChildInfo();
		vp.setUrl(url);
		vp.setCatalog(catalog);
		vp.setName(name);
		vp.setLength(length);
		return vp;
	}

	/**
	 * Builds a main screen for user u, set through the "vpan" preferences, with three albums. s1
	 * and s2 come from the server with empty item lists, and loc is local.
	 */
	private static OneActivity mainScreen() throws Exception {
		serverAlbums("s1", "s2", "s3");
		MyApplication.nick = "";
		RuntimeEnvironment.getApplication().getSharedPreferences("vpan", 0).edit().putString("username", "u").commit();
		write("vpan/u/data.txt", items("s1", "s2", "loc"));
		write("vpan/u/s1/data.txt", "{\"resdat\":{\"items\":[]}}");
		write("vpan/u/s2/data.txt", "{\"resdat\":{\"items\":[]}}");
		write("vpan/u/loc/a.txt", "x");
		OneActivity one = Robolectric.buildActivity(OneActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, MyApplication.directories.size());
		return one;
	}

	// Menu rows: header, albums, divider, settings; clicks open invitation, album page position-1, nothing, settings.
	@Test
	public void menuRowsMapToInvitationAlbumsAndSettings() throws Exception {
		OneActivity one = mainScreen();
		MenuFragment menu = (MenuFragment) one.getSupportFragmentManager().findFragmentById(R.id.menu);
		ListView list = (ListView) menu.getView().findViewById(R.id.listView1);
		MenuAdapter adapter = (MenuAdapter) list.getAdapter();
		// Six rows: the invitation header at 0, the three albums at 1 to 3, a divider at 4 with no
		// item, and settings at 5.
		assertEquals(6, adapter.getCount());
		assertEquals("s1", ((TextView) adapter.getView(1, null, list).findViewById(R.id.name)).getText().toString());
		assertEquals("loc", ((TextView) adapter.getView(3, null, list).findViewById(R.id.name)).getText().toString());
		assertNull(adapter.getItem(4));
		assertTrue(adapter.getView(4, null, list) instanceof ImageView);
		assertEquals("设置", ((TextView) adapter.getView(5, null, list).findViewById(R.id.name)).getText().toString());
		// Row 2 is the second album, so the pager shows page 1, the row position minus one.
		menu.onItemClick(list, null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment content = one.getSupportFragmentManager().findFragmentById(R.id.content);
		assertTrue(content instanceof ContentViewPageFragment);
		assertEquals(1, ((ViewPager) content.getView().findViewById(R.id.pager)).getCurrentItem());
		boolean showing = one.getSlidingMenu().isMenuShowing();
		// The divider row starts nothing and keeps the content fragment; it only flips whether the
		// sliding menu shows.
		menu.onItemClick(list, null, 4, 4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(!showing, one.getSlidingMenu().isMenuShowing());
		assertSame(content, one.getSupportFragmentManager().findFragmentById(R.id.content));
		assertNull(shadowOf(one).getNextStartedActivity());
		menu.onItemClick(list, null, 5, 5);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(one.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SetFragment);
		// Row 0 opens the invitation maker.
		menu.onItemClick(list, null, 0, 0);
		assertEquals(MakeInvatationActivity.class.getName(), shadowOf(one).getNextStartedActivity().getComponent().getClassName());
	}

	// Back on the main screen asks before leaving; cancel keeps it open.
	@Test
	public void backAsksBeforeLeavingAndCancelStays() throws Exception {
		OneActivity one = mainScreen();
		// Sends a full back press, key down then key up.
		one.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		one.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertFalse(one.isFinishing());
		// Cancelling dismisses the dialog, and the activity keeps running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(one.isFinishing());
	}

	// Scaling: FIT and CROP sizes, power-of-two decode no smaller than asked, null and undecodable input give null.
	@Test
	public void scalingFitsCropsAndRejectsBadInput() throws Exception {
		Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		// FIT keeps the 2:1 ratio inside 100x100, so 400x200 becomes 100x50.
		Bitmap fit = ScalingUtilities.createScaledBitmap(wide, 100, 100, ScalingLogic.FIT);
		assertEquals(Arrays.asList(100, 50), Arrays.asList(fit.getWidth(), fit.getHeight()));
		// CROP fills the target exactly, giving 100x100.
		Bitmap crop = ScalingUtilities.createScaledBitmap(wide, 100, 100, ScalingLogic.CROP);
		assertEquals(Arrays.asList(100, 100), Arrays.asList(crop.getWidth(), crop.getHeight()));
		assertNull(ScalingUtilities.createScaledBitmap(null, 100, 100, ScalingLogic.FIT));
		File png = new File(Environment.getExternalStorageDirectory(), "wide.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			wide.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bitmap d = ScalingUtilities.decodeResource(png.getPath(), 100, 100, ScalingLogic.CROP);
		// CROP decodes at a power-of-two sample size. A size of 2 gives 200x100, while 4 would
		// leave the height at 50, below the asked 100.
		assertTrue(d.getWidth() == 200 && d.getHeight() == 100);
		d = ScalingUtilities.decodeResource(png.getPath(), 100, 100, ScalingLogic.FIT);
		// FIT can take sample size 4, giving 100x50, since the whole image then lies inside
		// 100x100.
		assertTrue(d.getWidth() == 100 && d.getHeight() == 50);
		assertNull(ScalingUtilities.decodeResource(null, 100, 100, ScalingLogic.FIT));
		// Makes the shadow BitmapFactory return null for bytes that are not an image, so the
		// undecodable case can be seen.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		assertNull(ScalingUtilities.decodeResource(write("bad.png", "not an image").getPath(), 100, 100, ScalingLogic.FIT));
	}

	// The shared duration player gives truncated seconds per source and 0 for an unplayable one.
	@Test
	public void durationIsWholeSecondsPerSourceAndZeroWhenUnplayable() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/a.mp3"), new ShadowMediaPlayer.MediaInfo(95500, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/b.mp3"), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ReflectionHelpers.setStaticField(SingleMediaDuration.class, "duration", null);
		SingleMediaDuration d = SingleMediaDuration.getInstance();
		// 95500 ms is reported as 95 seconds, truncated rather than rounded.
		assertEquals(95, d.getDuration("/a.mp3"));
		assertEquals(2, d.getDuration("/b.mp3"));
		// A path with no media info gives 0.
		assertEquals(0, d.getDuration("/none.mp3"));
		// Asking for a.mp3 again after other sources still gives its own 95.
		assertEquals(95, d.getDuration("/a.mp3"));
	}

	// A track that failed to load is loaded again on the next tap of the same item.
	@Test
	public void playerLoadsAgainAfterAFailedLoad() {
		ReflectionHelpers.setStaticField(SingleMediaPlayer.class, "player", null);
		SingleMediaPlayer p = SingleMediaPlayer.getInstance();
		Button b = new Button(RuntimeEnvironment.getApplication());
		p.play("/late.mp3", 0, b);
		// With no media info the load fails and nothing plays.
		assertFalse(p.isPlay());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/late.mp3"), new ShadowMediaPlayer.MediaInfo(2000, 0));
		p.play("/late.mp3", 0, b);
		assertTrue(p.isPlay());
		// Playing sets the pause icon as the button's right compound drawable, at index 2.
		assertEquals(R.drawable.feed_main_player_pause, shadowOf(b.getCompoundDrawables()[2]).getCreatedFromResId());
	}

	// A category whose item list can't be read gives no items, so the sync goes on, and keeps its data.txt.
	@Test
	public void unreadableCategoryGivesNoItemsAndKeepsItsData() throws Exception {
		MyApplication.uid = "u";
		File data = write("vpan/u/s1/data.txt", items("p1.jpg"));
		VpanBaseInfo s1 = new VpanBaseInfo();
		s1.setName("s1");
		// A URL that cannot be read gives an empty list rather than an exception.
		assertTrue(new ChildConfig(s1).getConfigData("http://app.example/no/such").isEmpty());
		// The earlier data.txt is left unchanged, byte for byte.
		assertEquals(items("p1.jpg"), new String(Files.readAllBytes(data.toPath()), "UTF-8"));
	}
}
