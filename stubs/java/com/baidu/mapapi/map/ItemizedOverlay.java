// Stand-in for Baidu's old map SDK ItemizedOverlay: keeps its items and gets the map's taps.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> {
	private final List<Item> mItems = new ArrayList<Item>();

	/**
	 * Marker is ignored; MapView draws red circles, not Baidu's marker image.
	 */
	public ItemizedOverlay(Drawable marker, MapView mapView) {
	}

	public void addItem(Item item) {
		mItems.add(item);
	}

	public void removeAll() {
		mItems.clear();
	}

	public List<Item> getAllItem() {
		return mItems;
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
