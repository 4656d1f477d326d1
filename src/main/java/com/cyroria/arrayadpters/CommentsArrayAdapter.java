/*
 * Renders each Comment as a row from the comments_row layout, filling in the author's rounded
 * thumbnail, name, date and comment text. Both the name and the thumbnail open a
 * UserInformationFragment for that author. Rows are recycled through convertView, so every getView
 * call rebinds all fields and replaces both click listeners for the current position. Any
 * exception while binding is printed, and the row is returned as far as it was filled.
 */
package com.cyroria.arrayadpters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroria.Utilities.RoundedImageTransform;
import com.cyroria.Utilities.Utils;
import com.cyroria.datatype.Comment;
import com.cyroria.datatype.Users;
import com.cyroria.fragments.UserInformationFragment;
import com.cyroria.sufraty.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentsArrayAdapter extends ArrayAdapter<Comment>{

	/**
	 * Holds the same list reference that is handed to the superclass; getView reads rows through
	 * getItem, not through this field.
	 */
	private List<Comment> listData;//declare a list to hold the dataset

	public CommentsArrayAdapter(Context context, int textViewResourceId,
			List<Comment> objects) {
		super(context, textViewResourceId, objects);
		this.listData = objects;
	}
	
	public List<Comment> getListData() {
		return listData;
	}

	public void setListData(List<Comment> listData) {
		this.listData = listData;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//Define view from the layout
		View newFeedRow = convertView;
		if (newFeedRow == null) {
			// Inflated with attachToRoot false because the list attaches the returned row itself.
			// The cast means the adapter must be built with an Activity as its context.
			newFeedRow = ((Activity) this.getContext())
					.getLayoutInflater().inflate(R.layout.comments_row, parent, false);
		}
		try {
			//round the corner of the profile picture
			ImageView image = (ImageView) newFeedRow.findViewById(R.id.comment_autherimage);
			// The thumbnail size is set again on every bind, so a recycled row always has the same
			// fixed square size.
			image.getLayoutParams().height = 150;
			image.getLayoutParams().width = 150;
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			//create default image
			Drawable defaultholder = Utils.getRoundedImage(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.defaultpersonal));
            Picasso.with(getContext()).load(getItem(position).getAutherThumb()).placeholder(defaultholder).transform(new RoundedImageTransform()).into(image); //load the profile picture
			//load set relevent information
			TextView displayname = (TextView) newFeedRow
					.findViewById(R.id.comment_displayname);
			displayname.setText(getItem(position).getAutherName()); //display name
			TextView since = (TextView) newFeedRow
					.findViewById(R.id.comments_since);
			since.setText(getItem(position).getCommentDate());
			//comment time
			TextView content = (TextView) newFeedRow
					.findViewById(R.id.comments_content);
			content.setText(getItem(position).getCommentContent());
			//comment content
			//open the comment user information page
			newFeedRow.findViewById(R.id.comment_displayname)
			.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Builds a Users object holding only the author's ID, name and thumbnail link
					// copied from the comment, so the fragment receives a Users object under "id"
					// even though this row holds a Comment.
					UserInformationFragment fragment = new UserInformationFragment();
					Bundle b = new Bundle();
					Users user = new Users();
					user.setUserID(getItem(position).getAutherId());
					user.setDisplayName(getItem(position).getAutherName());
					user.setUserThumbImageLink(getItem(position).getAutherThumb());
					b.putSerializable("id", user);

					fragment.setArguments(b);
					android.app.FragmentManager fragmentManager = ((Activity) getContext())
							.getFragmentManager();
					android.app.FragmentTransaction tr = fragmentManager
							.beginTransaction();
					tr.replace(R.id.content_frame, fragment);
					// Adding the replace to the back stack lets the back button return to the
					// comment list.
					tr.addToBackStack(null);
					tr.commit();
				}
			});
			
			//open the comment user information page
			newFeedRow.findViewById(R.id.comment_autherimage)
			.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same navigation as the name listener, so tapping either the name or the
					// picture opens the author's page.
					UserInformationFragment fragment = new UserInformationFragment();
					Bundle b = new Bundle();
					Users user = new Users();
					user.setUserID(getItem(position).getAutherId());
					user.setDisplayName(getItem(position).getAutherName());
					user.setUserThumbImageLink(getItem(position).getAutherThumb());
					b.putSerializable("id", user);

					fragment.setArguments(b);
					android.app.FragmentManager fragmentManager = ((Activity) getContext())
							.getFragmentManager();
					android.app.FragmentTransaction tr = fragmentManager
							.beginTransaction();
					tr.replace(R.id.content_frame, fragment);
					tr.addToBackStack(null);
					tr.commit();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return newFeedRow;// return the view
	}

}
