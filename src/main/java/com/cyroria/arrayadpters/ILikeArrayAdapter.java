/*
 * Shows liked posts as square thumbnails from the ilike_row layout. Each thumbnail's side is a
 * third of the screen width minus one pixel, and a CircularAnimatedDrawable stands in while
 * Picasso loads the post image. Errors are printed, and the row is returned either way.
 */
package com.cyroria.arrayadpters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.cyroria.Utilities.CircularAnimatedDrawable;
import com.cyroria.datatype.Post;
import com.cyroria.sufraty.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ILikeArrayAdapter extends ArrayAdapter<Post>{

	
	private List<Post> listData;
	
	public ILikeArrayAdapter(Context context, int textViewResourceId,
			List<Post> objects) {
		super(context, textViewResourceId, objects);
		this.listData = objects;
	}

	public List<Post> getListData() {
		return listData;
	}

	public void setListData(List<Post> listData) {
		this.listData = listData;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View newFeedRow = convertView;
		if (newFeedRow == null) {
			newFeedRow = ((Activity) this.getContext())
					.getLayoutInflater().inflate(R.layout.ilike_row, parent, false);
		}
		try{
			DisplayMetrics displaymetrics = new DisplayMetrics();
			((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int width = displaymetrics.widthPixels;
			
			//post image
			ImageView postimage = (ImageView) newFeedRow.findViewById(R.id.ilike_row_image);
			// Uses integer arithmetic: on a 1080-pixel-wide screen, 1080/3-1 gives 359 for both
			// sides. Three tiles then take 1077 pixels, and the same value is passed to resize, so
			// the bitmap matches the view.
			postimage.getLayoutParams().height = width/3-1;
			postimage.getLayoutParams().width = width/3-1;

			postimage.setScaleType(ImageView.ScaleType.FIT_XY);

			Picasso.with(getContext()).load(getItem(position).getPostImageSrc()).placeholder(new CircularAnimatedDrawable("#ffffff", 6.0f,postimage)).resize((width/3)-1, (width/3)-1).into(postimage);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newFeedRow;
	}

}
