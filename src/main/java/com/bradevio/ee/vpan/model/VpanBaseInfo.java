/*
 * One top-level entry with id, name, next and update strings and its list of VpnChildInfo items;
 * MyApplication.baseInfo keeps a list of these.
 */
package com.bradevio.ee.vpan.model;

import java.util.List;

public class VpanBaseInfo {
	private String id;
	private String name;
	private String next;
	private String update;
	/**
	 * Stays null until setChild is called.
	 */
	private List<VpnChildInfo> child;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public void setChild(List<VpnChildInfo> child) {
		this.child = child;
	}
}
