/*
 * Shows followed users in the follower_row layout. Every row always shows an unfollow button,
 * whatever flags the item carries. Tapping the button starts UnFollowUser for that user and
 * removes the user from the adapter. Tapping the name or the thumbnail opens a
 * UserInformationFragment with that Users item and adds the change to the back stack.
 */
package com.cyroria.arrayadpters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroria.Utilities.RoundedImageTransform;
import com.cyroria.Utilities.Utils;
import com.cyroria.actions.UnFollowUser;
import com.cyroria.datatype.Users;
import com.cyroria.fragments.UserInformationFragment;
import com.cyroria.sufraty.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FollowingAdapter extends ArrayAdapter<Users>{

	/**
	 * Same reference as the superclass list; rows are read through getItem, and remove changes the
	 * superclass list.
	 */
	private List<Users> dataList;
	public FollowingAdapter(Context context, int textViewResourceId,
			List<Users> objects) {
		super(context, textViewResourceId, objects);
		this.dataList = objects;
		
	}
	
	
	public List<Users> getDataList() {
		return dataList;
	}

	public void setDataList(List<Users> dataList) {
		this.dataList = dataList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View followerView = convertView;
		if (followerView == null) {
			followerView = ((Activity) this.getContext())
					.getLayoutInflater().inflate(R.layout.follower_row, parent, false);
		}
		//set user displayname
		TextView displayname = (TextView) followerView.findViewById(R.id.follower_displayname);
		displayname.setText(getItem(position).getDisplayName());
		ImageView image = (ImageView) followerView.findViewById(R.id.follower_displayimage);
		image.getLayoutParams().height = 150;
		image.getLayoutParams().width = 150;
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		Drawable defaultholder = Utils.getRoundedImage(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.defaultpersonal));
        Picasso.with(getContext()).load(getItem(position).getUserThumbImageLink()).placeholder(defaultholder).transform(new RoundedImageTransform()).into(image);
        TextView followButton = (TextView) followerView.findViewById(R.id.follower_button);
		// The button is restyled on every bind, so a recycled row never keeps a follow look from
		// another adapter's use of the same layout.
		followButton.setBackgroundResource(R.drawable.unfollow_rounded_edges);
		followButton.setText(followerView.getResources().getString(R.string.unfollow));
		followButton.setTextColor(Color.WHITE);
		followButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			// The user ID is read before remove, because after removal the same position points to
			// the next user. For example, with A, B and C, tapping position 1 sends B's ID and
			// leaves A and C. ArrayAdapter.remove notifies the list by default, so rows are
			// rebound with their new positions.
			new UnFollowUser(arg0, getItem(position).getUserID(), FollowingAdapter.this).execute("");
			remove(getItem(position));
			}
		});
		
		displayname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UserInformationFragment fragment = new UserInformationFragment();
				Bundle b = new Bundle();
		
				// The whole Users item is passed under "id".
				b.putSerializable("id", getItem(position));
				fragment.setArguments(b);
				android.app.FragmentManager fragmentManager = ((Activity) getContext())
						.getFragmentManager();
				android.app.FragmentTransaction tr = fragmentManager.beginTransaction();
				tr.replace(R.id.content_frame, fragment);
				// The back stack entry lets the back button return to the following list.
				tr.addToBackStack(null);
				tr.commit();
			}
		});
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserInformationFragment fragment = new UserInformationFragment();
				Bundle b = new Bundle();
				b.putSerializable("id", getItem(position));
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
		
		return followerView;
	}

}
