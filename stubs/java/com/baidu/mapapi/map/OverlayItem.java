// Stand-in for Baidu's old map SDK OverlayItem: a marked point on the map.
package com.baidu.mapapi.map;

public class OverlayItem {
	private final GeoPoint mPoint;

	/**
	 * Title and snippet are dropped; Baidu's OverlayItem keeps them.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
