/*
 * Signs in as demo through the real screens, runs the album sync, and checks its results: the name
 * saved in preferences, the files written under vpan/demo, and one tab per album.
 */
package com.bradevio.ee.vpan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.bradevio.ee.vpan.activity.OneActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInSyncTest {

	@Test
	public void signInSyncsAlbumsAndShowsThemAsTabs() throws Exception {
		OneActivity one = StubServer.signInAndSync();
		// The sign-in stores the account name in the "vpan" preferences under the key username.
		assertEquals("demo", RuntimeEnvironment.getApplication().getSharedPreferences("vpan", 0).getString("username", null));
		File user = new File(Environment.getExternalStorageDirectory(), "vpan/demo");
		assertTrue(new File(user, "data.txt").exists());
		assertTrue(new File(user, "spread.txt").exists());
		// Each album gets its own folder, with its own data.txt listing and its downloaded media
		// files.
		assertTrue(new File(user, "1Wedding/data.txt").exists());
		assertTrue(new File(user, "1Wedding/wedding1.mp3").exists());
		assertEquals(Arrays.asList("1Wedding", "2Travel", "3Family", "4Camera"), StubServer.tabs(one));
		assertEquals("2", ((TextView) one.findViewById(R.id.number)).getText().toString());
	}
}
