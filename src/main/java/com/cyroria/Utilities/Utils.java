package com.cyroria.Utilities;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

	/**
	 * Returns the picture cropped to a circle as a Drawable, e.g. the default avatar shown while a
	 * profile picture loads. The given bitmap is recycled.
	 */
	public static Drawable getRoundedImage(Bitmap bitmap) {
		return new BitmapDrawable(Resources.getSystem(),
				new RoundedImageTransform().transform(bitmap));
	}

	/**
	 * Writes the JPEG bytes to the Sufraty folder on external storage as name.jpg and returns that
	 * file.
	 */
	public static File saveRecipePhoto(byte[] jpeg, String name) throws IOException {
		// mkdirs returns false when the folder already exists. A folder that can't be written
		// shows up as an exception from the stream.
		File folder = new File(Environment.getExternalStorageDirectory(), "Sufraty");
		folder.mkdirs();
		// An existing file with the same name is overwritten.
		File photo = new File(folder, name + ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// The stream is closed even when the write throws, and the exception still reaches the
		// caller.
		try {
			out.write(jpeg);
		} finally {
			out.close();
		}
		return photo;
	}

	/**
	 * Sets the list's height to the sum of all its rows plus the dividers between them, so a list
	 * inside a scroll view shows every row.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// Rows are measured at the list's width once it has one, so wrapped text counts.
		int widthSpec = listView.getWidth() > 0 ? MeasureSpec.makeMeasureSpec(
				listView.getWidth(), MeasureSpec.EXACTLY) : MeasureSpec
				.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView gives a fresh row for each position.
			View row = adapter.getView(i, null, listView);
			row.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			totalHeight += row.getMeasuredHeight();
			// Dividers go only between rows. Three rows of 50 with a divider of 2 total 154.
			if (i > 0) {
				totalHeight += listView.getDividerHeight();
			}
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
