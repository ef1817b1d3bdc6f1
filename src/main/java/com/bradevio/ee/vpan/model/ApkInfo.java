/*
 * Holds an APK entry's type, file MD5 and version. The version is a double, so entries can be
 * compared by number.
 */
package com.bradevio.ee.vpan.model;

public class ApkInfo {
	private String type;
	private String filemd5;
	private double version;

	public void setType(String type) {
		this.type = type;
	}

	public String getFilemd5() {
		return filemd5;
	}

	public void setFilemd5(String filemd5) {
		this.filemd5 = filemd5;
	}

	public double getVersion() {
		return version;
	}

	public void setVersion(double version) {
		this.version = version;
	}
}
