/*
 * Reads this app's own versionCode from the PackageManager, looking up its package info by the
 * context's package name.
 */
package com.bradevio.wby.utility;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

	/** The versionCode of the manifest, 0 if the package cannot be read. */
	public static int GetVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
