/*
 * Part of the stand-in for the GPU image filter library (see GPUImageFilter): its grayscale filter,
 * as a colour matrix giving each pixel its luminance.
 */
package jp.co.cyberagent.android.gpuimage;

public class GrayscaleFilter extends GPUImageFilter {

	public GrayscaleFilter() {
		// These are Rec. 601 weights. The library's grayscale shader uses 0.2125, 0.7154 and
		// 0.0721.
		super(new float[] {
				0.299f, 0.587f, 0.114f, 0, 0,
				0.299f, 0.587f, 0.114f, 0, 0,
				0.299f, 0.587f, 0.114f, 0, 0,
				0, 0, 0, 1, 0 });
	}
}
