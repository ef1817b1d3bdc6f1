// Stand-in for Baidu's old map SDK MapView: a plain grid, no tiles; a tap becomes a point by a linear projection around the centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	/**
	 * Centre and scale are fixed, so touches never pan or zoom, unlike Baidu's MapView, which does
	 * both.
	 */
	private final GeoPoint mCenter = new GeoPoint(39915000, 116404000);
	private final int mScale = 100; // millionths of a degree per pixel
	private final List<ItemizedOverlay<?>> mOverlays = new ArrayList<ItemizedOverlay<?>>();
	private final Paint mPaint = new Paint();
	private final int mSlop;
	private float mDownX, mDownY;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public List<ItemizedOverlay<?>> getOverlays() {
		return mOverlays;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = e.getX();
			mDownY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_UP && Math.abs(e.getX() - mDownX) <= mSlop
				&& Math.abs(e.getY() - mDownY) <= mSlop) {
			GeoPoint p = new GeoPoint(mCenter.getLatitudeE6() - Math.round((e.getY() - getHeight() / 2f) * mScale),
					mCenter.getLongitudeE6() + Math.round((e.getX() - getWidth() / 2f) * mScale));
			for (ItemizedOverlay<?> o : new ArrayList<ItemizedOverlay<?>>(mOverlays)) {
				o.onTap(p, this);
			}
			invalidate();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(Color.LTGRAY);
		for (int x = 0; x < getWidth(); x += 50) {
			canvas.drawLine(x, 0, x, getHeight(), mPaint);
		}
		for (int y = 0; y < getHeight(); y += 50) {
			canvas.drawLine(0, y, getWidth(), y, mPaint);
		}
		mPaint.setColor(Color.RED);
		for (ItemizedOverlay<?> o : mOverlays) {
			for (OverlayItem item : o.getAllItem()) {
				GeoPoint p = item.getPoint();
				canvas.drawCircle(getWidth() / 2f + (p.getLongitudeE6() - mCenter.getLongitudeE6()) / (float) mScale,
						getHeight() / 2f - (p.getLatitudeE6() - mCenter.getLatitudeE6()) / (float) mScale, 10, mPaint);
			}
		}
	}
}
