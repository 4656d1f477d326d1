package com.cyroria.Utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales pictures before they are filtered, saved and uploaded.
 */
public class ScalingUtilities {

	/**
	 * FIT keeps the whole picture inside the target size; CROP fills the target size and cuts off
	 * what sticks out, keeping the centre.
	 */
	public static enum ScalingLogic {
		CROP, FIT
	}

	/**
	 * Returns a new bitmap of the picture scaled by the given logic, keeping its aspect ratio. With
	 * FIT the result is at most dstWidth x dstHeight (one side equal to it); with CROP it is
	 * exactly dstWidth x dstHeight.
	 */
	public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		// Both heights must be non-zero, or the aspects become infinite or NaN.
		float srcAspect = (float) src.getWidth() / (float) src.getHeight();
		float dstAspect = (float) dstWidth / (float) dstHeight;
		Rect srcRect;
		Rect dstRect;
		if (scalingLogic == ScalingLogic.CROP) {
			// take the centre part of the source that has the target's aspect
			if (srcAspect > dstAspect) {
				// A 400 x 200 source (aspect 2) with a 100 x 100 target gives srcWidth 200 and
				// left 100.
				int srcWidth = (int) (src.getHeight() * dstAspect);
				int left = (src.getWidth() - srcWidth) / 2;
				srcRect = new Rect(left, 0, left + srcWidth, src.getHeight());
			} else {
				int srcHeight = (int) (src.getWidth() / dstAspect);
				int top = (src.getHeight() - srcHeight) / 2;
				srcRect = new Rect(0, top, src.getWidth(), top + srcHeight);
			}
			dstRect = new Rect(0, 0, dstWidth, dstHeight);
		} else {
			srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
			if (srcAspect > dstAspect) {
				// With FIT, a 400 x 200 source in a 100 x 100 target gives 100 x 50.
				dstRect = new Rect(0, 0, dstWidth, (int) (dstWidth / srcAspect));
			} else {
				dstRect = new Rect(0, 0, (int) (dstHeight * srcAspect), dstHeight);
			}
		}
		// If a side truncates to 0, for example 1000 x 1 with FIT into 100 x 100, createBitmap
		// throws.
		Bitmap scaled = Bitmap.createBitmap(dstRect.width(), dstRect.height(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaled);
		// Bitmap filtering smooths the picture while it is scaled.
		canvas.drawBitmap(src, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaled;
	}

	/**
	 * Scales the picture to fill newWidth x newHeight and crops the centre.
	 */
	public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
		return createScaledBitmap(source, newWidth, newHeight, ScalingLogic.CROP);
	}
}
