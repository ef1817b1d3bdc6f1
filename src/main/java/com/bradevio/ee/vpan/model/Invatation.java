/*
 * Holds one invitation: its text, time, address, two phone numbers, a path and a location.
 */
package com.bradevio.ee.vpan.model;

public class Invatation {
	private int id;
	private String content;
	/**
	 * times is kept as a string, so no date parsing happens here.
	 */
	private String times;
	/**
	 * Longitude and latitude are strings, the form in which BaiduMapActivity returns "jingdu" and
	 * "weidu".
	 */
	private String jingdu;
	private String weidu;
	private String address;
	private String hPhone;
	private String wPhone;
	/**
	 * A string path, the form in which ChoosePhotoActivity returns the chosen photo.
	 */
	private String path;

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getJingdu() {
		return jingdu;
	}

	public void setJingdu(String jingdu) {
		this.jingdu = jingdu;
	}

	public String getWeidu() {
		return weidu;
	}

	public void setWeidu(String weidu) {
		this.weidu = weidu;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String gethPhone() {
		return hPhone;
	}

	public void sethPhone(String hPhone) {
		this.hPhone = hPhone;
	}

	public String getwPhone() {
		return wPhone;
	}

	public void setwPhone(String wPhone) {
		this.wPhone = wPhone;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
