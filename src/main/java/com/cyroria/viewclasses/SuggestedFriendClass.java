/*
 * Builds the suggested-friends screen: it inflates the layout, shows its progress bar, and starts
 * a GetSuggestionFriend fetch that is given the view. The view is returned before results arrive.
 */
package com.cyroria.viewclasses;

import android.app.Activity;
import android.view.View;

import com.cyroria.retrivedata.GetSuggestionFriend;
import com.cyroria.sufraty.R;

public class SuggestedFriendClass {

	public static View getRecipeView(Activity activity) {
		View rootView = activity.getLayoutInflater().inflate(R.layout.sugestionfriend_layout, null, false);

		try{
			rootView.findViewById(R.id.suggestionfriend_progressbar).setVisibility(View.VISIBLE);

		}catch (Exception e) {
			e.printStackTrace();
		}		



		GetSuggestionFriend getSuggestionFriend = new GetSuggestionFriend(rootView);
		getSuggestionFriend.execute(new String[]{""});
		return rootView;
	}

}
