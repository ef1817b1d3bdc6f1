/*
 * Describes one photo: its id, name and path, an audio path, an mid value, and whether audio
 * exists.
 */
package com.bradevio.ee.vpan.model;

public class ViewphotosInfo {
	private String id;
	private String name;
	private String path;
	private String audioPath;
	private String mid;
	/**
	 * The flag is stored apart from audioPath, so setting a path does not by itself make
	 * isExistsAudio true.
	 */
	private boolean existsAudio;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public boolean isExistsAudio() {
		return existsAudio;
	}

	public void setExistsAudio(boolean existsAudio) {
		this.existsAudio = existsAudio;
	}
}
