/*
 * Describes one folder: its name and path, the path of an image inside it, and how many files it
 * holds.
 */
package com.bradevio.ee.vpan.model;

import java.io.Serializable;

public class Directory implements Serializable {
	/**
	 * Serializable with a fixed serialVersionUID, so it can travel in Intent extras, and
	 * serialized copies stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String fileName;
	private String filePath;
	private String childBitmapPath;
	private int childFileCount;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getChildBitmapPath() {
		return childBitmapPath;
	}

	public void setChildBitmapPath(String childBitmapPath) {
		this.childBitmapPath = childBitmapPath;
	}

	public int getChildFileCount() {
		return childFileCount;
	}

	public void setChildFileCount(int childFileCount) {
		this.childFileCount = childFileCount;
	}
}
