/*
 * Builds a profile view whose details are loaded by the GetProfileDetails task. The edit button
 * and the private fields are shown only when the stored "userid" preference equals the shown user.
 * The edit button toggles between two modes: edit mode enables the editable fields, and save mode
 * disables them and sends their values to the SaveProfile task.
 */
package com.cyroria.viewclasses;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroria.actions.SaveProfile;
import com.cyroria.retrivedata.GetProfileDetails;
import com.cyroria.sufraty.MainActivity;
import com.cyroria.sufraty.R;

public class ProfileClass {

	/**
	 * Each getView call overwrites these static fields, so any click listener reads the most
	 * recent view and user id.
	 */
	private static View rootView;
	/**
	 * This field is not assigned in this class; whatever value it holds is passed to SaveProfile
	 * as the old username.
	 */
	public static String oldUserName;
	private static int id;
	public static View getView(final Activity context,final RelativeLayout mainProgress, final int userid){
		id = userid;
		rootView = context.getLayoutInflater().inflate(R.layout.profile_layout, null, false);
		mainProgress.setVisibility(View.VISIBLE);
		
		new GetProfileDetails(rootView, mainProgress, userid).execute("");
		// With no stored id the default is -1, so the owner controls show only if userid is itself
		// -1.
		int ownerId = PreferenceManager.getDefaultSharedPreferences(MainActivity.getCurrentActivty()).getInt("userid", -1);
		if(ownerId == userid){
			rootView.findViewById(R.id.action_edit_profile).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.profile_email).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.profile_username).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.profile_mobilenumber).setVisibility(View.VISIBLE);
		}else{
			rootView.findViewById(R.id.action_edit_profile).setVisibility(View.GONE);
			rootView.findViewById(R.id.profile_email).setVisibility(View.GONE);
			rootView.findViewById(R.id.profile_username).setVisibility(View.GONE);
			rootView.findViewById(R.id.profile_mobilenumber).setVisibility(View.GONE);
		}
		rootView.findViewById(R.id.action_edit_profile).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView button = (TextView)v;
				// The mode comes from the button's current text: "edit" in any letter case enters
				// edit mode, and any other text saves.
				if(button.getText().toString().equalsIgnoreCase("edit")){
					((TextView)v).setText(context.getResources().getString(R.string.save));
					((EditText)rootView.findViewById(R.id.profile_displayname)).setEnabled(true);
					((EditText)rootView.findViewById(R.id.profile_facebook)).setEnabled(true);
					((EditText)rootView.findViewById(R.id.profile_twitter)).setEnabled(true);
					((EditText)rootView.findViewById(R.id.profile_mobilenumber)).setEnabled(true);
				}else{
					((TextView)v).setText(context.getResources().getString(R.string.edit));
					((EditText)rootView.findViewById(R.id.profile_displayname)).setEnabled(false);
					((EditText)rootView.findViewById(R.id.profile_facebook)).setEnabled(false);
					((EditText)rootView.findViewById(R.id.profile_twitter)).setEnabled(false);
					((EditText)rootView.findViewById(R.id.profile_mobilenumber)).setEnabled(false);

					String twitter = ((EditText)rootView.findViewById(R.id.profile_twitter)).getText().toString();
					String facebook = ((EditText)rootView.findViewById(R.id.profile_facebook)).getText().toString();
					String displayName = ((EditText)rootView.findViewById(R.id.profile_displayname)).getText().toString();
					String mobileNumber = ((EditText)rootView.findViewById(R.id.profile_mobilenumber)).getText().toString();
					// The username is read too, although this listener never enables that field.
					String newUserName = ((EditText)rootView.findViewById(R.id.profile_username)).getText().toString();
					// The progress layout is shown before the save starts and is also passed to
					// SaveProfile.
					mainProgress.setVisibility(View.VISIBLE);
					new SaveProfile(twitter, facebook,mobileNumber,displayName, oldUserName, newUserName,id,mainProgress).execute("");
				}
			}

		});
		return rootView;
	}
}
