/*
 * Asks the ConnectivityManager for the active network. It reports true only when such a network
 * exists and is connected, so having no network gives false.
 */
package com.bradevio.wby.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetHelper {

	/** Whether the active network is connected. */
	public static boolean networkIsAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
