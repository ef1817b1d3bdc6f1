// Stand-in for the citycs wheel widget: a vertical wheel showing the adapter's items around the current one.
package com.citycs.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
	/** Items shown above and below the current one. */
	private static final int SHOWN = 2;
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private final Paint linePaint = new Paint();
	private final GestureDetector gestures;
	private WheelViewAdapter adapter;
	private int current;
	/** Drag distance in pixels not yet turned into whole items; the items are drawn shifted by it. */
	private float dragged;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.GRAY);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				dragged += dy;
				int steps = (int) (dragged / itemHeight());
				dragged -= steps * itemHeight();
				setCurrentItem(current + steps);
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// The wheel runs on for a tenth of a second at the fling's speed, at least one item.
				int steps = (int) (-vy / 10 / itemHeight());
				setCurrentItem(current + (steps != 0 ? steps : (vy < 0 ? 1 : -1)));
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				setCurrentItem(current + Math.round((e.getY() - getHeight() / 2f) / itemHeight()));
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		setCurrentItem(current);
		invalidate();
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** The index is clamped to the adapter's items; animated is not shown. */
	public void setCurrentItem(int index, boolean animated) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		index = Math.max(0, Math.min(index, count - 1));
		if (index != current) {
			int old = current;
			current = index;
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(listeners)) {
				l.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	private int itemHeight() {
		return Math.round(48 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight() * (2 * SHOWN + 1), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = gestures.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			dragged = 0;
			invalidate();
		}
		return handled || super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = itemHeight(), w = getWidth();
		float top = getHeight() / 2f - h / 2f;
		canvas.drawLine(0, top, w, top, linePaint);
		canvas.drawLine(0, top + h, w, top + h, linePaint);
		if (adapter == null) {
			return;
		}
		for (int i = current - SHOWN - 1; i <= current + SHOWN + 1; i++) {
			if (i < 0 || i >= adapter.getItemsCount()) {
				continue;
			}
			View item = adapter.getItem(i);
			item.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			item.layout(0, 0, w, h);
			canvas.save();
			canvas.translate(0, top + (i - current) * h - dragged);
			item.draw(canvas);
			canvas.restore();
		}
	}
}
