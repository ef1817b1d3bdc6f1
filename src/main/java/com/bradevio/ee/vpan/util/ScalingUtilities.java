/*
 * Makes memory-friendly bitmaps in two steps. decodeResource reads only the bounds, then decodes
 * with a sample size; createScaledBitmap draws a bitmap into a new ARGB_8888 one of exact size.
 */
package com.bradevio.ee.vpan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ScalingUtilities {

	public static enum ScalingLogic {
		CROP, FIT
	}

	/**
	 * Decodes the file with the largest power-of-two sample size that keeps it no smaller than
	 * the scaled size: FIT fits it inside the destination, CROP fills it. Null for a null path or
	 * a failed decode.
	 */
	public static Bitmap decodeResource(String path, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A file that cannot be read as an image leaves the bounds at 0 or below.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		float sx = (float) dstWidth / options.outWidth, sy = (float) dstHeight / options.outHeight;
		float scale = scalingLogic == ScalingLogic.FIT ? Math.min(sx, sy) : Math.max(sx, sy);
		options.inJustDecodeBounds = false;
		// For 4000x3000 into 400x400, FIT uses 0.1, so 1/scale is 10 and the sample is 8, giving
		// 500x375. CROP uses 0.133, giving 7 and a sample of 4. Upscaling gives 0, which the max
		// raises to 1.
		options.inSampleSize = Math.max(1, Integer.highestOneBit((int) (1 / scale)));
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * A new bitmap: FIT scales the whole image to fit inside the destination, CROP fills the
	 * destination with the centre of the image. Null for a null bitmap.
	 */
	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		if (unscaledBitmap == null) {
			return null;
		}
		int w = unscaledBitmap.getWidth(), h = unscaledBitmap.getHeight();
		int outW = dstWidth, outH = dstHeight;
		Rect src = new Rect(0, 0, w, h);
		// Cross-multiplied in long so large sizes cannot overflow; true when the source is
		// relatively wider than the destination.
		boolean wider = (long) w * dstHeight > (long) h * dstWidth;
		if (scalingLogic == ScalingLogic.CROP) {
			if (wider) {
				int cw = (int) ((long) h * dstWidth / dstHeight);
				// 1000x500 into 200x200 takes the middle 500 columns, from 250 to 750.
				src = new Rect((w - cw) / 2, 0, (w + cw) / 2, h);
			} else {
				int ch = (int) ((long) w * dstHeight / dstWidth);
				src = new Rect(0, (h - ch) / 2, w, (h + ch) / 2);
			}
		} else if (wider) {
			// FIT keeps the aspect ratio: 1000x500 into 200x200 gives 200x100, and neither side
			// drops below 1 pixel.
			outH = Math.max(1, (int) ((long) h * dstWidth / w));
		} else {
			outW = Math.max(1, (int) ((long) w * dstHeight / h));
		}
		Bitmap scaled = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
		// The source bitmap is left as it was; the caller still owns it.
		new Canvas(scaled).drawBitmap(unscaledBitmap, src, new Rect(0, 0, outW, outH),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaled;
	}
}
