/*
 * Part of the stand-in for the GPU image filter library (see GPUImageFilter): its colour invert
 * filter, as a colour matrix giving each channel 255 minus its value.
 */
package jp.co.cyberagent.android.gpuimage;

public class InvertFilter extends GPUImageFilter {

	public InvertFilter() {
		super(new float[] {
				-1, 0, 0, 0, 255,
				0, -1, 0, 0, 255,
				0, 0, -1, 0, 255,
				0, 0, 0, 1, 0 });
	}
}
