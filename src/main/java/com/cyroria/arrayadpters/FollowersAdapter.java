/*
 * Lists users in follower_row rows, each with a rounded thumbnail, a display name and a follow
 * toggle whose look and action come from the user's getFollowerFollow flag. Tapping the toggle
 * restyles the button at once, writes the new flag back into the same Users item, and starts a
 * FollowUser or UnFollowUser action with the clicked view, the user's ID and this adapter. Tapping
 * the name or the thumbnail opens a UserInformationFragment with that Users object. Because rows
 * are recycled, every bind replaces all listeners for the current position.
 */
package com.cyroria.arrayadpters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroria.Utilities.RoundedImageTransform;
import com.cyroria.Utilities.Utils;
import com.cyroria.actions.FollowUser;
import com.cyroria.actions.UnFollowUser;
import com.cyroria.datatype.Users;
import com.cyroria.fragments.UserInformationFragment;
import com.cyroria.sufraty.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FollowersAdapter extends ArrayAdapter<Users>{

	/**
	 * Same reference as the list given to the superclass; getView reads items through getItem.
	 */
	private List<Users> dataList;
	public FollowersAdapter(Context context, int textViewResourceId,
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
		//display user image
		ImageView image = (ImageView) followerView.findViewById(R.id.follower_displayimage);
		image.getLayoutParams().height = 150;
		image.getLayoutParams().width = 150;
		//round user boder
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		// The rounded default picture is rebuilt on every bind and shown while the thumbnail
		// loads.
		Drawable defaultholder = Utils.getRoundedImage(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.defaultpersonal));
        Picasso.with(getContext()).load(getItem(position).getUserThumbImageLink()).placeholder(defaultholder).transform(new RoundedImageTransform()).into(image);
        try{
        	// The flag is compared with "no" ignoring case, so "no" or "NO" shows a follow button
        	// and any other value shows unfollow. A null flag throws inside this try; the
        	// exception is swallowed and the button keeps the state the inflated or recycled row
        	// already had.
        	if(getItem(position).getFollowerFollow().equalsIgnoreCase("no")){
        		TextView followButton = (TextView) followerView.findViewById(R.id.follower_button);
        		followButton.setBackgroundResource(R.drawable.follow_rounded_edges);
        		followButton.setText(followerView.getResources().getString(R.string.follow));
        		followButton.setTextColor(Color.parseColor("#6e6e6e"));
        		followButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						TextView followButton = (TextView) arg0;
						followButton.setBackgroundResource(R.drawable.unfollow_rounded_edges);
					followButton.setText(FollowersAdapter.this.getContext().getResources().getString(R.string.unfollow));
					followButton.setTextColor(Color.WHITE);
				
			
				// Storing "yes" in the item means the next bind of this position draws the
				// unfollow state, so scrolling away and back keeps the change.
				getItem(position).setFollowerFollow("yes");
				new FollowUser(arg0, getItem(position).getUserID(), FollowersAdapter.this).execute("");
					
					}
				});
        	}else{
        		TextView followButton = (TextView) followerView.findViewById(R.id.follower_button);
				followButton.setBackgroundResource(R.drawable.unfollow_rounded_edges);
				followButton.setText(followerView.getResources().getString(R.string.unfollow));
				followButton.setTextColor(Color.WHITE);
				followButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						TextView followButton = (TextView) arg0;
						followButton.setBackgroundResource(R.drawable.follow_rounded_edges);
						followButton.setText(FollowersAdapter.this.getContext().getResources().getString(R.string.follow));
						followButton.setTextColor(Color.parseColor("#6e6e6e"));
					// Mirrors the follow branch: the flag becomes "no" before UnFollowUser starts,
					// so a later rebind shows the follow button again.
					getItem(position).setFollowerFollow("no");
						new UnFollowUser(arg0, getItem(position).getUserID(), FollowersAdapter.this).execute("");
						
					}
				});
        	}
        }catch(Exception e){
        	
        }
        
		//open user information
		displayname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UserInformationFragment fragment = new UserInformationFragment(); //user information fragemnet
				Bundle b = new Bundle();
				Log.v("userid", getItem(position).getUserID()+" ");
				// The whole Users item is stored under "id", so the fragment gets the object, not
				// just its ID.
				b.putSerializable("id", getItem(position));
				fragment.setArguments(b);
				android.app.FragmentManager fragmentManager = ((Activity) getContext())
						.getFragmentManager();
				android.app.FragmentTransaction tr = fragmentManager.beginTransaction();
				tr.replace(R.id.content_frame, fragment);
				// Adding the transaction to the back stack lets the back button return to this
				// list.
				tr.addToBackStack(null);
				tr.commit();
			}
		});
		
		//open user information
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserInformationFragment fragment = new UserInformationFragment();
				Bundle b = new Bundle();
				// Same navigation as the display name, so the picture and the name both lead to
				// the user's page.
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
