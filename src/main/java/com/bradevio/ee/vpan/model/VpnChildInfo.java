/*
 * One item inside a VpanBaseInfo: its name, URL, catalog and length.
 */
package com.bradevio.ee.vpan.model;

public class VpnChildInfo {
	private String name;
	private String url;
	private String catalog;
	/**
	 * A long, so values past Integer.MAX_VALUE fit; getLength returns 0 when it was never set.
	 */
	private long length;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}
}
