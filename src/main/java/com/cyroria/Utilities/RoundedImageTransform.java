package com.cyroria.Utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the centre square of a picture to a circle, for profile
 * pictures. The corners outside the circle are transparent.
 */
public class RoundedImageTransform implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		// This takes the centre square. A 400 x 300 picture gives size 300, x 50 and y 0.
		int size = Math.min(source.getWidth(), source.getHeight());
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;

		// For an already square source this can return the source itself, so it is recycled only
		// when a new bitmap came back.
		Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
		// Picasso requires the input to be recycled when a new bitmap is returned.
		if (squared != source) {
			source.recycle();
		}

		Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(circle);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP,
				BitmapShader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);

		// The circle has been drawn from the shader, so the square is no longer needed.
		squared.recycle();
		return circle;
	}

	@Override
	public String key() {
		// The key is the same for every instance because the transform has no parameters.
		return "circle";
	}
}
