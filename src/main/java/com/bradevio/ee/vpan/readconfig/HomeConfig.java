/*
 * Loads the top-level category list. It fetches the URL, stores resdat.nick in MyApplication.nick
 * and copies each item's id, name, next and update fields into a VpanBaseInfo. The raw response is
 * saved as data.txt under vpan/<uid> on external storage.
 */
package com.bradevio.ee.vpan.readconfig;

import android.os.Environment;
import android.util.Log;

import com.bradevio.ee.vpan.MyApplication;
import com.bradevio.ee.vpan.model.VpanBaseInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeConfig implements BaseConfig {

	@Override
	public List<VpanBaseInfo> getConfigData(String listUrl) {
		List<VpanBaseInfo> baselist = null;
		String result = null;
		try {
			result = (String) MyApplication.http.getSync(listUrl);
			Log.v("result", "getresult:" + result);
			JSONObject json = new JSONObject(result);
			JSONArray js = json.getJSONObject("resdat").getJSONArray("items");
			// The nick is stored before the items are read, so it stays set even if a later item
			// fails to parse.
			MyApplication.nick = json.getJSONObject("resdat")
					.getString("nick");
			baselist = new ArrayList<VpanBaseInfo>();
			for (int i = 0, len = js.length(); i < len; i++) {
				JSONObject item = js.getJSONObject(i);
				VpanBaseInfo vb = new VpanBaseInfo();
				vb.setId(item.getString("id"));
				vb.setName(item.getString("name"));
				vb.setNext(item.getString("next"));
				vb.setUpdate(item.getString("update"));
				baselist.add(vb);
			}
		} catch (Exception e) {
			// Failure returns null rather than an empty list, so callers must check for null
			// before using the result.
			return null;
		} finally {
			// This still runs after the null return, so a response that arrived but didn't parse
			// is saved all the same.
			try {
				File save = new File(Environment.getExternalStorageDirectory(),
						"vpan/" + MyApplication.uid);
				if (!save.exists()) {
					save.mkdirs();
				}
				// Read before the file is opened, so a failed request leaves the old data.txt.
				byte[] data = result.getBytes();
				try (OutputStream ot = new FileOutputStream(save + "/data.txt")) {
					ot.write(data);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return baselist;
	}
}
