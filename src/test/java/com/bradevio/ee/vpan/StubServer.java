/*
 * Starts a separate JVM running a local HTTP server on port 80, reused for the rest of the JVM,
 * over a fresh copy of the sample data. It also drives the app's sign-in and sync and reads state
 * back for the tests. signInAndSync chains start, the login screen, the main screen and the sync
 * service. It then polls synced and tabs through waitFor until every album is on disk and shown.
 * MyApplication.baseInfo, uid and TaskQueue are the shared state it reads.
 */
package com.bradevio.ee.vpan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradevio.ee.vpan.activity.LoginActivity;
import com.bradevio.ee.vpan.activity.OneActivity;
import com.bradevio.ee.vpan.database.DBHelper;
import com.bradevio.ee.vpan.dowload.TaskQueue;
import com.bradevio.ee.vpan.model.VpanBaseInfo;
import com.bradevio.ee.vpan.server.CheckServerData;
import com.viewpagerindicator.TabPageIndicator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** Runs stubs/server/VpanServer.java on port 80 over a fresh copy of stubs/data, once per JVM. */
public final class StubServer {
	public static final File ROOT = new File(System.getProperty("vpan.root", "."));
	/**
	 * The server reads and writes this copy, never stubs/data itself, so tests can change accounts
	 * and feedback freely.
	 */
	public static final File DATA = new File(ROOT, "target/server-data");
	private static Process process;

	public static synchronized void start() throws Exception {
		// If something already answers on port 80, it is reused and the data is not copied again.
		if (process != null || listening()) {
			return;
		}
		copy(new File(ROOT, "stubs/data").toPath(), DATA.toPath());
		process = new ProcessBuilder("java", new File(ROOT, "stubs/server/VpanServer.java").getPath(), DATA.getPath())
				.redirectErrorStream(true).start();
		// The shutdown hook ends the server process when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		// Blocks until the server prints a line containing listening. End of stream first means
		// the process died.
		while ((line = out.readLine()) != null && !line.contains("listening")) {
		}
		if (line == null) {
			throw new IllegalStateException("stand-in server did not start");
		}
		// Keeps draining the server's output on another thread, so the process never stalls on a
		// full output pipe.
		new Thread(() -> out.lines().forEach(l -> { })).start();
	}

	private static boolean listening() {
		try (Socket s = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static void copy(Path from, Path to) throws Exception {
		if (Files.exists(to)) {
			try (Stream<Path> all = Files.walk(to)) {
				// Sorting paths in reverse puts each child before its parent, so every directory
				// is already empty when it is deleted.
				all.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
			}
		}
		try (Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				// Files.walk yields parents before children, so each directory is created before
				// the files copied into it.
				Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Signs in through LoginActivity, opens the main screen it starts, runs the sync service it starts, and waits until every file is down and the tabs show every album. */
	public static OneActivity signInAndSync(String name, String password) throws Exception {
		start();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		signIn(login, name, password);
		waitFor(login::isFinishing);
		// Picks up the sync service the successful sign-in started, to run it next.
		Intent service = shadowOf(login).getNextStartedService();
		OneActivity one = Robolectric.buildActivity(OneActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// Clears the album list so synced waits for this sync to fill it, not for a list left by
		// an earlier test.
		MyApplication.baseInfo = null;
		Robolectric.buildService(CheckServerData.class, service).create();
		// Both must hold: every listed file is on disk and the tab count equals the album count.
		// Files can arrive before the tabs are built.
		waitFor(() -> synced() && tabs(one).size() == MyApplication.baseInfo.size());
		return one;
	}

	/** Types the name and password into the sign-in screen and presses its button. */
	public static void signIn(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.edit_name)).setText(name);
		((EditText) login.findViewById(R.id.edit_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	public static OneActivity signInAndSync() throws Exception {
		return signInAndSync("demo", "demo123");
	}

	private static boolean synced() {
		// Still syncing while the album list is unset or the download queue holds tasks.
		if (MyApplication.baseInfo == null || !TaskQueue.getTaskQueue().isEmpty()) {
			return false;
		}
		try {
			for (VpanBaseInfo album : MyApplication.baseInfo) {
				File dir = new File(Environment.getExternalStorageDirectory(), "vpan/" + MyApplication.uid + "/" + album.getName());
				// Reads each album's data.txt listing, and every item named in it must exist in
				// the album folder.
				JSONArray items = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.txt").toPath()))).getJSONObject("resdat").getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					if (!new File(dir, items.getJSONObject(i).getString("name")).exists()) {
						return false;
					}
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The tab titles that the main screen's indicator shows. */
	public static List<String> tabs(OneActivity one) {
		List<String> titles = new ArrayList<String>();
		TabPageIndicator indicator = (TabPageIndicator) one.findViewById(R.id.indicator);
		// The indicator's first child holds one TextView per tab. With no indicator the list stays
		// empty.
		ViewGroup layout = indicator == null ? null : (ViewGroup) indicator.getChildAt(0);
		for (int i = 0; layout != null && i < layout.getChildCount(); i++) {
			titles.add(((TextView) layout.getChildAt(i)).getText().toString());
		}
		return titles;
	}

	/** Closes and forgets the DBHelper of an earlier test (a leaked database trips the app's StrictMode policy). */
	public static void resetDatabase() {
		DBHelper old = ReflectionHelpers.getStaticField(DBHelper.class, "dbHelper");
		if (old != null) {
			old.close();
		}
		ReflectionHelpers.setStaticField(DBHelper.class, "dbHelper", null);
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The deadline is 20000 ms from now, which is 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Each pass runs the pending main-looper work first, so results that background
			// threads posted get delivered before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// Throws AssertionError, so a timeout fails the test like any other assertion.
				throw new AssertionError("timed out");
			}
			// Pauses 50 ms between passes to give background threads time to make progress.
			Thread.sleep(50);
		}
	}
}
