/*
 * Shows each Users search result as a row with the display name and a round 150 px thumbnail,
 * reusing recycled rows when the list offers them. The follow button from the row layout is
 * hidden. Tapping either the name or the picture opens UserInformationFragment for that user,
 * replacing content_frame and adding the change to the back stack.
 */
package com.cyroria.arrayadpters;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.cyroria.Utilities.RoundedImageTransform;
import com.cyroria.Utilities.Utils;
import com.cyroria.datatype.Users;
import com.cyroria.fragments.UserInformationFragment;
import com.cyroria.sufraty.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PeopleSearchResult extends ArrayAdapter<Users>
{

	/**
	 * Same reference that was passed to the superclass; setDataList changes only this field, not
	 * what getItem reads.
	 */
	private List<Users> dataList = null;

	public PeopleSearchResult(Context context, int textViewResourceId,
			List<Users> objects)
	{
		super(context, textViewResourceId, objects);
		this.dataList = objects;
	}

	public List<Users> getDataList()
	{
		return dataList;
	}

	public void setDataList(List<Users> dataList)
	{
		this.dataList = dataList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Recycled rows are reused as they are. The text, image, button visibility and both
		// listeners are all set again below, so nothing from a previous user stays on the row.
		View followerView = convertView;

		if (followerView == null)
		{
			LayoutInflater inflater = ((Activity) getContext())
					.getLayoutInflater();
			followerView = inflater.inflate(R.layout.follower_row, parent,
					false);
		}
		TextView displayName = (TextView) followerView
				.findViewById(R.id.follower_displayname);
		displayName.setText(getItem(position).getDisplayName());

		ImageView image = (ImageView) followerView
				.findViewById(R.id.follower_displayimage);
		// Fixed at 150 px square, matching the resize, so the round transform works on a 150 x 150
		// bitmap.
		image.getLayoutParams().height = 150;
		image.getLayoutParams().width = 150;
		image.setScaleType(ScaleType.FIT_XY);

		Drawable defaultholder = Utils
				.getRoundedImage(BitmapFactory.decodeResource(getContext()
						.getResources(), R.drawable.defaultpersonal));
		Picasso.with(getContext()).load(getItem(position).getUserThumbImageLink())
				.placeholder(defaultholder).transform(new RoundedImageTransform()).resize(150, 150)
				.into(image);

		TextView followButton = (TextView) followerView
				.findViewById(R.id.follower_button);
		// Hidden on every bind, so recycled rows from a layout with a visible button still hide
		// it.
		followButton.setVisibility(View.GONE);
		displayName.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				UserInformationFragment fragment = new UserInformationFragment();
				final Bundle b = new Bundle();
				// The Users item itself is passed under "id", so the fragment receives every field
				// the search returned.
				b.putSerializable("id", getItem(position));
				fragment.setArguments(b);
				FragmentManager fragmentManager = ((Activity) getContext())
						.getFragmentManager();
				FragmentTransaction tr = fragmentManager.beginTransaction();
				tr.replace(R.id.content_frame, fragment);
				tr.addToBackStack(null);
				tr.commit();
			}
		});
		
		image.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UserInformationFragment fragment = new UserInformationFragment();
				final Bundle b = new Bundle();
				b.putSerializable("id", getItem(position));
				fragment.setArguments(b);
				FragmentManager fragmentManager = ((Activity) getContext())
						.getFragmentManager();
				FragmentTransaction tr = fragmentManager.beginTransaction();
				tr.replace(R.id.content_frame, fragment);
				tr.addToBackStack(null);
				tr.commit();
			}
		});
		return followerView;
	}
}
