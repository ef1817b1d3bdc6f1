/*
 * Keeps one matrix that moves and zooms add to. It tracks the zoom in mScale, so getMW and getMH
 * give the bitmap's size on screen from the size passed to setBitMapWH.
 */
package com.bradevio.ee.vpan.activity;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView moved and scaled by its own matrix. The scale type turns to MATRIX on the first
 * move or zoom.
 */
public class OriginalImageView extends ImageView {

	private static final float MIN_SCALE = 0.5f;
	private static final float MAX_SCALE = 4f;

	private final Matrix mMatrix = new Matrix();
	private float mScale = 1f;
	private int mBitmapW;
	private int mBitmapH;

	public OriginalImageView(Context context) {
		super(context);
	}

	public OriginalImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The size of the bitmap shown, in pixels. */
	public void setBitMapWH(int w, int h) {
		mBitmapW = w;
		mBitmapH = h;
	}

	public void postTranslate(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		apply();
	}

	/** Scales to scale (kept within 0.5 to 4) about the point (centerX, centerY). */
	public void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
		// The matrix takes the ratio to the old scale: at 2, zoomTo(6) clamps to 4 and scales the
		// matrix by 2 about the centre.
		float f = scale / mScale;
		mScale = scale;
		mMatrix.postScale(f, f, centerX, centerY);
		apply();
	}

	public float getScale() {
		return mScale;
	}

	/** The bitmap's width at the current scale. */
	public float getMW() {
		// Is 0 until setBitMapWH is called; translation does not affect it.
		return mBitmapW * mScale;
	}

	/** The bitmap's height at the current scale. */
	public float getMH() {
		return mBitmapH * mScale;
	}

	@Override
	public Matrix getImageMatrix() {
		// Hands back its own matrix once in MATRIX mode, so callers see the moves and zooms made
		// here.
		return getScaleType() == ScaleType.MATRIX ? mMatrix : super.getImageMatrix();
	}

	private void apply() {
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(mMatrix);
	}
}
