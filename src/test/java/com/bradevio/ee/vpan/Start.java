/*
 * Signs in with the account named by system properties, falling back to demo, then prints each
 * album tab with the child file count of the matching directory.
 */
package com.bradevio.ee.vpan;

import com.bradevio.ee.vpan.activity.OneActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start (README): signs in as -Dvpan.user / -Dvpan.password against the stand-in server and prints the album tabs with their photo counts. Not part of the test run. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		OneActivity one = StubServer.signInAndSync(System.getProperty("vpan.user", "demo"), System.getProperty("vpan.password", "demo123"));
		List<String> tabs = StubServer.tabs(one);
		for (int i = 0; i < tabs.size(); i++) {
			// Pairs tab i with MyApplication.directories entry i, which assumes both lists keep
			// the same album order.
			System.out.println("ALBUM " + tabs.get(i) + ": " + MyApplication.directories.get(i).getChildFileCount() + " photos");
		}
	}
}
