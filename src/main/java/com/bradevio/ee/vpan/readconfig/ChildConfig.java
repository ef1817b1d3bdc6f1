/*
 * Loads the file listing of one category. It fetches the list URL synchronously through the shared
 * http client and turns each entry of resdat.items into a VpnChildInfo, whose catalog is built
 * from the app uid and the category name. The raw response is saved as data.txt in that category's
 * folder on external storage.
 */
package com.bradevio.ee.vpan.readconfig;

import android.os.Environment;
import android.util.Log;

import com.bradevio.ee.vpan.MyApplication;
import com.bradevio.ee.vpan.model.VpanBaseInfo;
import com.bradevio.ee.vpan.model.VpnChildInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChildConfig implements BaseConfig {

	VpanBaseInfo baseInfo;

	/**
	 * The category supplies the name used both for each entry's catalog path and for the folder
	 * where data.txt is saved.
	 */
	public ChildConfig(VpanBaseInfo baseInfo) {
		this.baseInfo = baseInfo;
	}

	@Override
	public List<VpnChildInfo> getConfigData(String listUrl) {
		List<VpnChildInfo> childlist = null;
		String result = null;
		try {
			result = (String) MyApplication.http.getSync(listUrl);
			Log.i("HTML", result);
			JSONObject jb = new JSONObject(result);
			JSONArray js = jb.getJSONObject("resdat").getJSONArray("items");
			childlist = new ArrayList<VpnChildInfo>();
			for (int i = 0, len = js.length(); i < len; i++) {
				JSONObject json = js.getJSONObject(i);
				// org.json returns a JSON null as the text "null", so entries with a null name are
				// dropped here.
				if ("null".equals(json.getString("name"))) {
					continue;
				}
				VpnChildInfo info = new VpnChildInfo();
				// A size that is not a number throws, and the whole call then returns an empty
				// list through the catch.
				info.setLength(Long.valueOf(json.getString("size")));
				info.setCatalog("vpan/" + MyApplication.uid + "/" + baseInfo.getName() + "/");
				info.setName(json.getString("name"));
				String url = json.getString("fsrc");
				if (url.endsWith(".jpg")) {
					url = url.replace(".jpg", "@640px.jpg");
				} else if (url.endsWith(".JPG")) {
					url = url.replace(".JPG", "@640px.JPG");
				}
				info.setUrl(url);
				childlist.add(info);
			}
		} catch (Exception e) {
			// An empty list lets the caller go on with the other categories.
			return new ArrayList<VpnChildInfo>();
		} finally {
			// This block runs on both the normal path and after the catch's return, so the raw
			// response is saved even when parsing failed partway.
			try {
				File save = new File(Environment.getExternalStorageDirectory(), "vpan/" + MyApplication.uid + "/" + baseInfo.getName() + "/");
				if (!save.exists()) {
					save.mkdirs();
				}
				// Read before the file is opened, so a failed request leaves the old data.txt.
				byte[] data = result.getBytes();
				// Concatenating the File gives its path, and FileOutputStream overwrites any
				// existing data.txt.
				try (OutputStream ot = new FileOutputStream(save + "/data.txt")) {
					ot.write(data);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return childlist;
	}

}
