/*
 * Gives fixed folder names. getConfig ignores its context and builds a new instance on every call,
 * so instances hold no state.
 */
package com.bradevio.ee.core;

import android.content.Context;

/**
 * Folders of the app under external storage; getCacheDir() + getCacheDownloadDir() is the
 * download folder.
 */
public class EeBaseConfig {

	public static EeBaseConfig getConfig(Context context) {
		return new EeBaseConfig();
	}

	public String getCacheDir() {
		return "vpan/cache";
	}

	public String getCacheDownloadDir() {
		return "/download";
	}
}
