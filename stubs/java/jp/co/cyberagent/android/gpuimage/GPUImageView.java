/*
 * Stand-in for the GPU image filter library's GPUImageView (package jp.co.cyberagent.android.gpuimage),
 * a view that renders a picture through a filter on the GPU. Here it is an ImageView that shows the
 * picture with the filter's colour matrix applied on the CPU (see GPUImageFilter).
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

public class GPUImageView extends ImageView {

	private Bitmap source;
	private GPUImageFilter filter;

	public GPUImageView(Context context) {
		super(context);
	}

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Decodes the picture and shows it as it is until the next requestRender.
	 */
	public void setImage(File file) {
		source = BitmapFactory.decodeFile(file.getPath());
		setImageBitmap(source);
	}

	/**
	 * The filter takes effect on the next requestRender; null means no filter.
	 */
	public void setFilter(GPUImageFilter filter) {
		// This stub only stores the filter until requestRender. The library's setFilter re-renders
		// the view at once.
		this.filter = filter;
	}

	/**
	 * Shows the picture with the current filter applied.
	 */
	public void requestRender() {
		setImageBitmap(getBitmapAfterFilter());
	}

	/**
	 * A new bitmap of the picture with the current filter applied, or null when no picture is set.
	 */
	public Bitmap getBitmapAfterFilter() {
		if (source == null) {
			return null;
		}
		if (filter == null) {
			return new GPUImageFilter().applyTo(source);
		}
		return filter.applyTo(source);
	}
}
