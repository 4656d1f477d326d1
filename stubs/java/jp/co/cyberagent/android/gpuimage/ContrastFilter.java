/*
 * Part of the stand-in for the GPU image filter library (see GPUImageFilter): its contrast filter,
 * as a colour matrix stretching each channel away from the middle grey by a factor of 1.5.
 */
package jp.co.cyberagent.android.gpuimage;

public class ContrastFilter extends GPUImageFilter {

	private static final float CONTRAST = 1.5f;
	private static final float OFFSET = 128 * (1 - CONTRAST);

	public ContrastFilter() {
		super(new float[] {
				CONTRAST, 0, 0, 0, OFFSET,
				0, CONTRAST, 0, 0, OFFSET,
				0, 0, CONTRAST, 0, OFFSET,
				0, 0, 0, 1, 0 });
	}
}
