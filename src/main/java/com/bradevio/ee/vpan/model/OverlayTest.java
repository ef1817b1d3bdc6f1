/*
 * Baidu map itemized overlay that holds a public list of overlay items, a popup layer kept in a
 * static field shared by all instances, and a toast slot. The constructor only passes the marker
 * and the map view to the superclass.
 */
package com.bradevio.ee.vpan.model;

import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;

import java.util.ArrayList;
import java.util.List;

public class OverlayTest extends ItemizedOverlay<OverlayItem> {
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	static PopupOverlay pop = null;// 弹出泡泡图层
	Toast mToast = null;

	public OverlayTest(Drawable marker, MapView mapView) {
		super(marker, mapView);
	}

}
