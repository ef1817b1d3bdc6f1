/*
 * Keeps process-wide state in static fields: the FinalHttp client made in onCreate, which
 * LoginActivity gives the session cookie and other screens post through, plus the logged-in user
 * and loaded lists.
 */
package com.bradevio.ee.vpan;

import android.app.Application;

import com.bradevio.ee.vpan.model.Directory;
import com.bradevio.ee.vpan.model.ViewphotosInfo;
import com.bradevio.ee.vpan.model.VpanBaseInfo;

import java.util.List;

import net.tsz.afinal.FinalHttp;

public class MyApplication extends Application {
	public static FinalHttp http;
	public static String uid;
	public static String nick = "";
	public static List<VpanBaseInfo> baseInfo;
	public static List<Directory> directories;
	public static List<List<ViewphotosInfo>> photoinfos;

	@Override
	public void onCreate() {
		super.onCreate();
		http = new FinalHttp();
	}
}
