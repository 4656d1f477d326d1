/*
 * Renders each Post as a square grid cell that shows only the post's image, sized from the screen
 * width. getView reuses the recycled row when the list supplies one and otherwise inflates the row
 * layout. It then sizes the image view and hands the download to Picasso, with an animated
 * circular placeholder. Any failure while sizing or loading is printed, and the row is still
 * returned.
 */
package com.cyroria.arrayadpters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.cyroria.Utilities.CircularAnimatedDrawable;
import com.cyroria.datatype.Post;
import com.cyroria.sufraty.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyRecipeArrayAdapter extends ArrayAdapter<Post>
{
	/**
	 * Holds the same list reference that was passed to the superclass. setListData only replaces
	 * this field, so getItem keeps reading the list that ArrayAdapter stored at construction.
	 */
	private List<Post> listData = null;

	public MyRecipeArrayAdapter(Context context, int textViewResourceId,
			List<Post> objects)
	{
		super(context, textViewResourceId, objects);
		this.listData = objects;
	}

	public List<Post> getListData()
	{
		return listData;
	}

	public void setListData(List<Post> listData)
	{
		this.listData = listData;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent)
	{
		View newFeedRow = convertView;

		if (newFeedRow == null)
		{
			LayoutInflater inflater = ((Activity) getContext())
					.getLayoutInflater();
			newFeedRow = inflater.inflate(R.layout.myrecipe_row, parent, false);
		}
		try
		{
			DisplayMetrics displaymetrics = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
			int width = displaymetrics.widthPixels;

			final ImageView postImage = (ImageView) newFeedRow
					.findViewById(R.id.myrecipe_row_image);
			// Each side is one third of the screen width minus one pixel, so three cells fit
			// across. On a 1080 px screen that is 1080 / 3 - 1 = 359 px. The same value goes to
			// resize, so the decoded bitmap matches the view.
			postImage.getLayoutParams().height = (width / 3) - 1;
			postImage.getLayoutParams().width = (width / 3) - 1;
			postImage.setScaleType(ScaleType.FIT_XY);

			Picasso.with(getContext())
					.load(getItem(pos).getPostImageSrc())
					.placeholder(
							new CircularAnimatedDrawable("#ffffff", 6,
									postImage)).resize((width / 3) - 1,(width / 3) - 1)
					.into(postImage);
		}

		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return newFeedRow;
	}
}
