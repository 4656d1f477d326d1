/*
 * Part of the stand-in for the GPU image filter library (see GPUImageFilter): its sepia filter, as
 * a colour matrix turning colours into warm brown tones.
 */
package jp.co.cyberagent.android.gpuimage;

public class SepiaFilter extends GPUImageFilter {

	public SepiaFilter() {
		super(new float[] {
				0.393f, 0.769f, 0.189f, 0, 0,
				0.349f, 0.686f, 0.168f, 0, 0,
				0.272f, 0.534f, 0.131f, 0, 0,
				0, 0, 0, 1, 0 });
	}
}
