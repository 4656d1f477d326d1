/*
 * Binds each Users item to a likes_list_row stretched to the screen width, showing the display
 * name and a rounded thumbnail. Tapping the name or the thumbnail first cancels the dialog
 * returned by LikesDialog.getCurrentDialog. It then replaces content_frame with a
 * UserInformationFragment carrying that user and adds the change to the back stack. That static
 * lookup must return the showing dialog whenever a row can be tapped.
 */
package com.cyroria.arrayadpters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroria.Utilities.RoundedImageTransform;
import com.cyroria.Utilities.Utils;
import com.cyroria.datatype.Users;
import com.cyroria.fragments.UserInformationFragment;
import com.cyroria.sufraty.R;
import com.cyroria.viewclasses.LikesDialog;
import com.squareup.picasso.Picasso;

import java.util.List;

/*******************************************Class Definition********************************************
* Class Name : #LikesListAdapter
* Description : This Class shows list of Likes in dialog
*******************************************************************************************************
*********************************************************************************************/
public class LikesListAdapter extends ArrayAdapter<Users>{
	
	/**
	 * Same reference as the list given to the superclass; getView reads items through getItem.
	 */
	private List<Users> dataList;//Define List of user
	public LikesListAdapter(Context context, int textViewResourceId,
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
					.getLayoutInflater().inflate(R.layout.likes_list_row, parent, false);//Inflare View
		}
		
		// screen width
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics(); 
		// Screen width in pixels from the resources' display metrics. It is written into the row's
		// own layout params so each row spans the full width inside the dialog.
		int width = metrics.widthPixels;
		
		//user list rows width
		followerView.getLayoutParams().width = width;
		//user name on the rows
		TextView displayname = (TextView) followerView.findViewById(R.id.likesuser_displayname);
		displayname.setText(getItem(position).getDisplayName());//set user name
		//user image on the rows with rounded border
		ImageView image = (ImageView) followerView.findViewById(R.id.likesuser_displayimage);
		// Fixed square size, reapplied on every bind so recycled rows stay consistent.
		image.getLayoutParams().height = 150;
		image.getLayoutParams().width = 150;

		image.setScaleType(ImageView.ScaleType.FIT_XY);
		Drawable defaultholder = Utils.getRoundedImage(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.defaultpersonal));
        Picasso.with(getContext()).load(getItem(position).getUserThumbImageLink()).placeholder(defaultholder).transform(new RoundedImageTransform()).into(image);
        
        /***********************************************Open User Info******************************************/
		displayname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog is cancelled before the transaction; otherwise it would stay on
				// screen above the user page that replaces content_frame.
				LikesDialog.getCurrentDialog().cancel();
				UserInformationFragment fragment = new UserInformationFragment();//Define frgment
				Bundle b = new Bundle();
				// The whole Users item travels under the "id" key.
				b.putSerializable("id", getItem(position));
				fragment.setArguments(b);
				android.app.FragmentManager fragmentManager = ((Activity) getContext())
						.getFragmentManager();
				android.app.FragmentTransaction tr = fragmentManager.beginTransaction();
				tr.replace(R.id.content_frame, fragment);
				tr.addToBackStack(null);
				// Because of the back stack entry, back returns to the previous screen, though the
				// likes dialog stays closed.
				tr.commit();
			}
		});
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same steps as the display name listener: close the dialog, then open the user's
				// page.
				LikesDialog.getCurrentDialog().cancel();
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
	        /***********************************************Open User Info******************************************/
		
		return followerView;//Return Follower View
	}
}
