package com.cyroria.Utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.cyberagent.android.gpuimage.ContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.InvertFilter;
import jp.co.cyberagent.android.gpuimage.SepiaFilter;

/**
 * The filter chooser of the add recipe screen.
 */
public class GPUImageFilterTools {

	/**
	 * The order matters. createFilter maps a row's position to a filter, so reordering or adding
	 * names must change createFilter too.
	 */
	private static final String[] FILTER_NAMES = { "Grayscale", "Sepia",
			"Invert", "Contrast" };

	/**
	 * Shows a dialog listing the filters; the chosen one is created and handed to the listener.
	 */
	public static void showDialog(final Context context,
			final OnGpuImageFilterChosenListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Choose a filter");
		builder.setItems(FILTER_NAMES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// item is the tapped row's index in FILTER_NAMES. A list dialog closes itself
				// after the tap.
				listener.onGpuImageFilterChosenListener(createFilter(item));
			}
		});
		builder.create().show();
	}

	/**
	 * The filter at this position of FILTER_NAMES.
	 */
	private static GPUImageFilter createFilter(int position) {
		if (position == 0) {
			return new GrayscaleFilter();
		} else if (position == 1) {
			return new SepiaFilter();
		} else if (position == 2) {
			return new InvertFilter();
		}
		// Every position other than 0 to 2 gets the contrast filter, including 3.
		return new ContrastFilter();
	}

	public interface OnGpuImageFilterChosenListener {
		void onGpuImageFilterChosenListener(GPUImageFilter filter);
	}
}
