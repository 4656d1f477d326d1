package com.cyroria.arrayadpters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroria.datatype.ImageFolder;
import com.cyroria.sufraty.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Adapter for folder rows; each row shows a thumbnail of the folder's image file and the folder
 * name.
 */
public class FolderListAdapter extends ArrayAdapter<ImageFolder>{

	public FolderListAdapter(Context context, int textViewResourceId,
			List<ImageFolder> objects) {
		super(context, textViewResourceId, objects);		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//Define views from the layout
		View newFeedRow = convertView;
		if (newFeedRow == null) {
			newFeedRow = ((Activity) this.getContext())
					.getLayoutInflater().inflate(R.layout.folders_list_row, parent, false);
		}
		try{
			DisplayMetrics displaymetrics = new DisplayMetrics();
			((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int width = displaymetrics.widthPixels;
			//Define Image View Folder image & find image view from layout
			ImageView foldeImage = (ImageView) newFeedRow.findViewById(R.id.folder_iamge);
			// Image is 2/10 of screen width high and 3/10 minus 20 wide; on a 1080 pixel screen
			// that gives 216 by 304.
			foldeImage.getLayoutParams().height = width/10*2;//Set Image Height
			foldeImage.getLayoutParams().width = (width/10*3)-20;//Set Image Width
			try{
				// The resize uses the same numbers as the layout params so the decoded bitmap
				// matches the view; its own catch lets the name be set even when the load fails.
				Picasso.with(getContext()).load(new File(getItem(position).getImagePath())).centerCrop().resize((width/10*3)-20, width/10*2).into(foldeImage);//Load Image To Show
			} catch (Exception e) {
				e.printStackTrace();
			}
			//Define text view folder name & find text view from layout
			TextView foldename = (TextView) newFeedRow
					.findViewById(R.id.Folder_name);
			foldename.setText(getItem(position).getFolderName());//Set Folder Name
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newFeedRow;//return folder row
	}
	
}
