/*
 * Stand-in for the GPU image filter library's base filter (package jp.co.cyberagent.android.gpuimage),
 * which renders a picture through a shader. Here a filter is a 4x5 colour matrix (rows R, G, B, A;
 * columns R, G, B, A and an offset, as android.graphics.ColorMatrix orders them), identity by
 * default, applied to a Bitmap pixel by pixel on the CPU.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

	private final float[] matrix;

	public GPUImageFilter() {
		this(new float[] {
				1, 0, 0, 0, 0,
				0, 1, 0, 0, 0,
				0, 0, 1, 0, 0,
				0, 0, 0, 1, 0 });
	}

	protected GPUImageFilter(float[] matrix) {
		this.matrix = matrix;
	}

	/**
	 * A new mutable ARGB_8888 bitmap holding the source's pixels passed through the matrix; the
	 * source is left unchanged.
	 */
	public Bitmap applyTo(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		float[] m = matrix;
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			float a = (c >>> 24) & 0xff;
			float r = (c >> 16) & 0xff;
			float g = (c >> 8) & 0xff;
			float b = c & 0xff;
			int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
			int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
			int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
			int na = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
			pixels[i] = (na << 24) | (nr << 16) | (ng << 8) | nb;
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	private static int clamp(float value) {
		if (value < 0) {
			return 0;
		}
		if (value > 255) {
			return 255;
		}
		return Math.round(value);
	}
}
