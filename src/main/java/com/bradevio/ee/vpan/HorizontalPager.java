/*
 * Shows its children as pages by scrolling itself, so page i sits at scroll x equal to i times the
 * width. dispatchTouchEvent feeds every event to the velocity tracker. onInterceptTouchEvent takes
 * the gesture from the children once a horizontal drag starts, and onTouchEvent moves the pages.
 * On release it picks a page for setCurrentScreen, which animates there through the Scroller
 * stepped by mSettle. mCurrent is the page shown or being snapped to.
 */
package com.bradevio.ee.vpan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, each a page as large as the pager. A horizontal swipe past a
 * third of the width, or a fling, moves to the next or previous page and snaps to it.
 */
public class HorizontalPager extends ViewGroup {

	public static interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}

	/** Pixels per second a swipe needs to turn the page however short it is. */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private VelocityTracker mVelocity;
	private OnScreenSwitchListener mListener;
	private int mCurrent;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;

	public HorizontalPager(Context context) {
		this(context, null);
	}

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
		mListener = listener;
	}

	public int getCurrentScreen() {
		return mCurrent;
	}

	/** Moves to page screen; the listener is told when the page changes. */
	public void setCurrentScreen(int screen, boolean animate) {
		// Clamps to the last page, e.g. 3 pages and screen 5 give 2. With no children, min gives
		// -1 and max lifts it to 0.
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		boolean changed = screen != mCurrent;
		mCurrent = screen;
		int dx = screen * getWidth() - getScrollX();
		if (animate && dx != 0) {
			mScroller.startScroll(getScrollX(), 0, dx, 0, 300);
			// Drops a settle runnable already queued, so two never step the same Scroller in one
			// frame.
			removeCallbacks(mSettle);
			postOnAnimation(mSettle);
		} else {
			mScroller.forceFinished(true);
			scrollTo(screen * getWidth(), 0);
		}
		// The listener hears of the change at once, before an animated snap has finished.
		if (changed && mListener != null) {
			mListener.onScreenSwitched(screen);
		}
	}

	/** Moves one animation frame towards the page being snapped to. */
	private final Runnable mSettle = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = getDefaultSize(0, widthSpec), h = getDefaultSize(0, heightSpec);
		setMeasuredDimension(w, h);
		int ws = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(ws, hs);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
		}
		// Realigns to the current page after a size change, but not mid-animation or mid-drag,
		// where that would make the page jump.
		if (mScroller.isFinished() && !mDragging) {
			scrollTo(mCurrent * w, 0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mVelocity == null) {
			mVelocity = VelocityTracker.obtain();
		}
		// Every event goes into the tracker, also those the children take, so the velocity covers
		// the whole gesture from its first down.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mVelocity.clear();
		}
		mVelocity.addMovement(ev);
		return super.dispatchTouchEvent(ev);
	}

	/** Starts a drag once the finger has moved further across than down. */
	private boolean checkDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
			mDragging = true;
			// Starts the drag from here, so the page does not jump by the slop already moved.
			mLastX = ev.getX();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				// A down during a snap freezes the page where it is, so the finger catches it.
				mScroller.abortAnimation();
				scrollTo(mScroller.getCurrX(), 0);
			}
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// Returns false so the down still reaches the children; only a later move can take the
			// gesture.
			return false;
		case MotionEvent.ACTION_MOVE:
			return checkDrag(ev);
		default:
			mDragging = false;
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(ev)) {
				// A finger moving left gives a positive d and scrolls right. Subtracting the
				// whole-pixel d keeps the fraction, e.g. last 100.0 and x 97.6 give d 2 and last
				// 98.0.
				int d = (int) (mLastX - ev.getX());
				mLastX -= d;
				int max = Math.max(0, (getChildCount() - 1) * getWidth());
				scrollTo(Math.max(0, Math.min(max, getScrollX() + d)), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocity.computeCurrentVelocity(1000);
				float v = mVelocity.getXVelocity();
				// Width 480: more than 160 px past the page, or a leftward fling faster than 600
				// px/s, goes on. Distance is checked before velocity, and setCurrentScreen clamps
				// next at either end.
				int delta = getScrollX() - mCurrent * getWidth();
				int next = mCurrent;
				if (delta > getWidth() / 3 || v < -SNAP_VELOCITY) {
					next++;
				} else if (delta < -getWidth() / 3 || v > SNAP_VELOCITY) {
					next--;
				}
				setCurrentScreen(next, true);
			}
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				setCurrentScreen(mCurrent, true);
			}
			mDragging = false;
			break;
		}
		// Always true, so the pager keeps the gesture even when no child took the down.
		return true;
	}
}
