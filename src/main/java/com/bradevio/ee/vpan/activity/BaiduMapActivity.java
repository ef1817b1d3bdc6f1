/*
 * Lets the user tap one point on the map and, once confirmed, returns it to the caller as
 * decimal-degree strings.
 */
package com.bradevio.ee.vpan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.GeoPoint;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.bradevio.ee.vpan.R;
import com.bradevio.ee.vpan.model.OverlayTest;

/**
 * 地图选点：返回所选点的经度"jingdu"和纬度"weidu"
 */
public class BaiduMapActivity extends Activity {
	private MapView mMapView;
	private GeoPoint mPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu_map);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.getOverlays().add(new OverlayTest(getResources().getDrawable(android.R.drawable.star_on), mMapView) {
			@Override
			public boolean onTap(GeoPoint p, MapView mapView) {
				// Clears the last marker first, so only the latest tapped point is shown and kept.
				removeAll();
				addItem(new OverlayItem(p, "", ""));
				mPoint = p;
				return true;
			}
		});
		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming before any tap shows a hint and leaves the activity open.
				if (mPoint == null) {
					Toast.makeText(BaiduMapActivity.this, "请在地图上点选位置", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent data = new Intent();
				// Coordinates come in millionths of a degree, so 116404000 becomes the string
				// "116.404".
				data.putExtra("jingdu", String.valueOf(mPoint.getLongitudeE6() / 1E6));
				data.putExtra("weidu", String.valueOf(mPoint.getLatitudeE6() / 1E6));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
