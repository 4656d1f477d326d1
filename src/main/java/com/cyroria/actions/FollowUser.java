package com.cyroria.actions;

import android.view.View;
import android.widget.ArrayAdapter;

import com.cyroria.datatype.Users;

/**
 * Follows a user: the same request as UnFollowUser under the action followUser, and afterwards the
 * same refresh (IsUserFollowing again, the adapter notified).
 */
public class FollowUser extends UnFollowUser{

	public FollowUser(View v, int userID, ArrayAdapter<Users> suggestionAdapter) {
		super(v, userID, suggestionAdapter);
		// This is assigned after super(), so it is the action in place once construction ends.
		action = "followUser";
	}
}
