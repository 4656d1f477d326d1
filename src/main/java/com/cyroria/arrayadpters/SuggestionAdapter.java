/*
 * Shows suggested users with a round thumbnail, a name and a follow toggle whose look comes from
 * the user's follow flag. A click flips the button's background, text and colour and updates the
 * flag on the Users item at once. It then starts FollowUser or UnFollowUser with the button, the
 * user id and this adapter. Because the flag changes locally, the next getView for that row
 * attaches the opposite listener.
 */
package com.cyroria.arrayadpters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.cyroria.actions.FollowUser;
import com.cyroria.actions.UnFollowUser;
import com.cyroria.datatype.Users;
import com.cyroria.sufraty.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SuggestionAdapter extends ArrayAdapter<Users>
{

	/**
	 * Same reference passed to the superclass; setDataList replaces only this field.
	 */
	private List<Users> dataList = null;

	public SuggestionAdapter(Context context, int textViewResourceId,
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
		View followerView = convertView;

		if (followerView == null)
		{
			LayoutInflater inflater = ((Activity) getContext())
					.getLayoutInflater();
			followerView = inflater.inflate(R.layout.sugestion_row, parent,
					false);
		}
		TextView displayName = (TextView) followerView
				.findViewById(R.id.sugestion_displayname);
		displayName.setText(getItem(position).getDisplayName());

		ImageView image = (ImageView) followerView
				.findViewById(R.id.sugestion_displayimage);
		image.getLayoutParams().height = 150;
		image.getLayoutParams().width = 150;
		image.setScaleType(ScaleType.FIT_XY);

		Drawable defaultholder = Utils
				.getRoundedImage(BitmapFactory.decodeResource(getContext()
						.getResources(), R.drawable.defaultpersonal));
		
		// Unlike the people search and news feed rows, no resize is applied before the round transform.
		Picasso.with(getContext()).load(getItem(position).getUserThumbImageLink())
				.placeholder(defaultholder).transform(new RoundedImageTransform())
				.into(image);

		// Only a flag of "no" (any case) shows Follow; any other value, including an empty string,
		// shows Unfollow.
		if (getItem(position).getFollowerFollow().equalsIgnoreCase("no"))
		{
			TextView followButton = (TextView) followerView
					.findViewById(R.id.sugestion_button);
			followButton.setBackgroundResource(R.drawable.follow_rounded_edges);
			followButton.setText(getContext().getResources().getString(
					R.string.follow));
			followButton.setTextColor(Color.parseColor("#6e6e6e"));

			// The listener is attached on every bind, so a recycled row always gets a handler that
			// matches the current item's flag.
			followButton.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					TextView followButton = (TextView) arg0;
					followButton.setBackgroundResource(R.drawable.unfollow_rounded_edges);
					followButton.setText(getContext().getResources()
							.getString(R.string.unfollow));
					followButton.setTextColor(Color.WHITE);
					// The flag is set before the request starts, so the row already shows as
					// followed while FollowUser runs.
					getItem(position).setFollowerFollow("yes");
					FollowUser followUser = new FollowUser(arg0, getItem(
							position).getUserID(), SuggestionAdapter.this);
					followUser.execute("");

				}
			});
		} else
		{
			TextView followButton = (TextView) followerView
					.findViewById(R.id.sugestion_button);
			followButton.setBackgroundResource(R.drawable.unfollow_rounded_edges);
			followButton.setText(getContext().getResources().getString(
					R.string.unfollow));
			followButton.setTextColor(Color.WHITE);
			followButton.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					TextView followButton = (TextView) arg0;
					followButton.setBackgroundResource(R.drawable.follow_rounded_edges);
					followButton.setText(getContext().getResources()
							.getString(R.string.follow));
					// Setting the flag back to "no" makes the next bind of this row show Follow
					// with the follow listener.
					getItem(position).setFollowerFollow("no");
					followButton.setTextColor(Color.parseColor("#6e6e6e"));
					UnFollowUser unFollowUser = new UnFollowUser(arg0,
							getItem(position).getUserID(), SuggestionAdapter.this);
					unFollowUser.execute("");

				}
			});
		}

		return followerView;
	}
}
