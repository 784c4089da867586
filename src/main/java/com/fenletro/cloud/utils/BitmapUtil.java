package com.fenletro.cloud.utils;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class BitmapUtil {

	/** The bitmap scaled to fit inside width x height, keeping its proportions. */
	public static Bitmap getBitmap(Bitmap bitmap, int width, int height) {
		// A null bitmap or non-positive bounds return the input unchanged.
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		// The smaller ratio makes both sides fit, and smaller bitmaps scale up. Example: 400x200
		// into 100x100 gives scale 0.25, so 100x50.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// Each side is at least 1 px, since createScaledBitmap needs positive sizes.
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
