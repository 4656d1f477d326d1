/*
 * Builds the two search result screens, one for posts and one for people. Each method inflates its
 * layout with a null parent and shows the layout's progress bar. It then starts a background fetch
 * for the search key, passing it the inflated view and the fragment. The view is returned at once,
 * before any results arrive.
 */
package com.cyroria.viewclasses;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyroria.fragments.SearchedPostsFragment;
import com.cyroria.retrivedata.GetSearchedPeople;
import com.cyroria.retrivedata.GetSearchedPosts;
import com.cyroria.sufraty.R;

public class SearchClass {

	public static View getRecipeView(Activity activity, RelativeLayout mainLayout,SearchedPostsFragment profile, String key) {
		View rootView = activity.getLayoutInflater().inflate(R.layout.search_posts_layout, null, false);

		// The bar is made visible before the fetch starts, so it shows while the view is still
		// waiting for results.
		rootView.findViewById(R.id.newsfeed_progressbar).setVisibility(View.VISIBLE);
		GetSearchedPosts getSearched = new GetSearchedPosts(key,rootView,profile,1);
		getSearched.execute(new String[]{""});

		return rootView;
	}
	
	public static View getPeopleView(Activity activity, RelativeLayout mainLayout,SearchedPostsFragment profile, String key) {
		View rootView = activity.getLayoutInflater().inflate(R.layout.followers_layout, null, false);

		rootView.findViewById(R.id.followers_progressbar).setVisibility(View.VISIBLE);
		GetSearchedPeople getSearchedPeople = new GetSearchedPeople(key,rootView,profile,1);
		getSearchedPeople.execute(new String[]{""});

		return rootView;
	}
}
