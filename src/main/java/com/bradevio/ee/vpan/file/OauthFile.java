/*
 * Writes the given OAuthV2 object with Java serialization to vpan/<uid>/auth.data on external
 * storage, replacing any earlier file. The vpan/<uid> folder must already exist, and any failure
 * is silently ignored.
 */
package com.bradevio.ee.vpan.file;

import android.os.Environment;

import com.bradevio.ee.vpan.MyApplication;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class OauthFile {

	public static void putOauthFile(OAuthV2 mauth) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			File file = new File(
					Environment.getExternalStorageDirectory(),
					"vpan/" + MyApplication.uid + "/auth.data");
			fos = new FileOutputStream(file);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(mauth);
			
		} catch (Exception ex) {
			
		} finally {
			try {
				fos.close();
				oos.close();
			} catch (Exception ex) {
				
			}

		}
	}
}
