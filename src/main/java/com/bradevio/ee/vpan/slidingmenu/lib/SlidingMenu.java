/*
 * mOpen is the one position everything else follows: place lays the content at mOpen and the menu
 * behind it from mOpen and mScrollScale. toggle, showMenu and showContent set mShowing and move
 * mOpen to an end at once. A drag moves mOpen with the finger, and lifting the finger settles
 * mShowing and mOpen together. onLayout resets mOpen from mShowing except during a drag.
 */
package com.bradevio.ee.vpan.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A content view ("above") lying over a menu view ("behind"). Opening the menu moves the content
 * right by the width minus the behind offset, so the menu shows on the left.
 */
public class SlidingMenu extends ViewGroup {

	/** A swipe that starts near the left edge of the content opens the menu. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** A horizontal swipe anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** No swipe; toggle() still works. */
	public static final int TOUCHMODE_NONE = 2;

	private View mBehind;
	private View mAbove;
	private int mBehindOffset;
	/**
	 * With the default 0.33, the closed menu starts a third of its width left of its open place
	 * and slides in more slowly than the content.
	 */
	private float mScrollScale = 0.33f;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private boolean mShowing;
	/** How far the content is moved right: 0 when closed, menuWidth() when open. */
	private int mOpen;
	private final int mTouchSlop;
	private final int mMargin;
	private float mDownX, mDownY, mLastX;
	private boolean mAllowDrag, mDragging;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The edge strip for TOUCHMODE_MARGIN is 48 dp, turned into pixels for the screen density.
		mMargin = (int) (48 * getResources().getDisplayMetrics().density);
	}

	/** Puts v in the content part, replacing an earlier content view. */
	void setContent(View v, ViewGroup.LayoutParams params) {
		if (mAbove != null) {
			removeView(mAbove);
		}
		mAbove = v;
		addView(v, params);
	}

	/** Puts v in the menu part, replacing an earlier menu view. */
	void setMenu(View v, ViewGroup.LayoutParams params) {
		if (mBehind != null) {
			removeView(mBehind);
		}
		mBehind = v;
		// Index 0 puts the menu first among the children, so it is drawn under the content.
		addView(v, 0, params);
		mBehind.setVisibility(mOpen > 0 ? VISIBLE : INVISIBLE);
	}

	/** @param offset width of the content left in view while the menu is open */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		// The menu width and the menu's measure depend on the offset, so a new layout is needed.
		requestLayout();
	}

	/** @param scale how far the menu moves along with the content: 0 fixed, 1 as far */
	public void setBehindScrollScale(float scale) {
		mScrollScale = scale;
		place();
	}

	/** @param mode TOUCHMODE_MARGIN, TOUCHMODE_FULLSCREEN or TOUCHMODE_NONE */
	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void toggle() {
		setShowing(!mShowing);
	}

	public void showMenu() {
		setShowing(true);
	}

	public void showContent() {
		setShowing(false);
	}

	private void setShowing(boolean show) {
		mShowing = show;
		// Clearing mDragging lets the next onLayout set mOpen from mShowing again.
		mDragging = false;
		moveTo(show ? menuWidth() : 0);
	}

	private int menuWidth() {
		// E.g. width 720 and offset 120 give 600; an offset wider than the view gives 0.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void moveTo(int x) {
		mOpen = Math.max(0, Math.min(x, menuWidth()));
		place();
	}

	private void place() {
		int w = getWidth(), h = getHeight(), mw = menuWidth();
		// Before the first layout the width is 0, and nothing is placed.
		if (w == 0) {
			return;
		}
		if (mAbove != null) {
			mAbove.layout(mOpen, 0, mOpen + w, h);
		}
		if (mBehind != null) {
			// With mw 600 and scale 0.33, the menu's left edge is -198 when closed, -99 when half
			// open and 0 when open.
			int x = (int) ((mOpen - mw) * mScrollScale);
			mBehind.layout(x, 0, x + mw, h);
			mBehind.setVisibility(mOpen > 0 ? VISIBLE : INVISIBLE);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = getDefaultSize(0, widthSpec), h = getDefaultSize(0, heightSpec);
		setMeasuredDimension(w, h);
		int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		if (mAbove != null) {
			mAbove.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs);
		}
		if (mBehind != null) {
			mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - mBehindOffset), MeasureSpec.EXACTLY), hs);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!mDragging) {
			mOpen = mShowing ? menuWidth() : 0;
		}
		place();
	}

	private boolean canDrag(float x) {
		if (mShowing) {
			// While open, only touches on the visible content, at or right of mOpen, can drag.
			// While closed, margin mode needs x inside the 48 dp edge, and none mode never drags.
			return x >= mOpen && mTouchMode != TOUCHMODE_NONE;
		}
		return mTouchMode == TOUCHMODE_FULLSCREEN || mTouchMode == TOUCHMODE_MARGIN && x < mMargin;
	}

	private boolean checkDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (!mDragging && mAllowDrag && Math.abs(dx) > mTouchSlop
				&& Math.abs(dx) > Math.abs(ev.getY() - mDownY) && (mShowing || dx > 0)) {
			mDragging = true;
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
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mAllowDrag = canDrag(mDownX);
			// While the menu is open, touches on the content strip belong to the menu.
			return mShowing && mDownX >= mOpen;
		case MotionEvent.ACTION_MOVE:
			return checkDrag(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps the gesture when a drag may follow or the menu is open, so a tap on the
			// content strip reaches the up case.
			return mAllowDrag || mShowing;
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(ev)) {
				int d = (int) (x - mLastX);
				// Adds only the whole pixels moved, so fractions carry into the next move.
				mLastX += d;
				moveTo(mOpen + d);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				int mw = menuWidth();
				// With mw 600, a closed menu opens once dragged past 200, and an open one stays
				// open only above 400, so closing also takes a third of the width.
				setShowing(mShowing ? mOpen > mw * 2 / 3 : mOpen > mw / 3);
			} else if (mShowing && x >= mOpen) {
				showContent();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// A cancelled drag returns to the state it started from, since mShowing is not
				// changed while dragging.
				setShowing(mShowing);
			}
			break;
		}
		return true;
	}
}
