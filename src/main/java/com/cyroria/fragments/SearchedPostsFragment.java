/*
 * Shows search results for the string passed under "key" in two tabs, built by
 * SearchClass.getRecipeView and getPeopleView. The fragment tracks the selected tab tag and the
 * highest page requested. When a scrolled list stops with its last row visible while online and on
 * the recipe tab, it shows a progress view and asks UpdateSearchedPostsListView for the next page.
 */
package com.cyroria.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.cyroria.Utilities.ConnectionDetector;
import com.cyroria.retrivedata.UpdateSearchedPostsListView;
import com.cyroria.sufraty.R;
import com.cyroria.viewclasses.SearchClass;

public class SearchedPostsFragment extends Fragment implements
		AbsListView.OnScrollListener {

	private View rootView;
	private String searchKey;
	/**
	 * Highest page requested so far; the first page counts as 1.
	 */
	private int pageNumber = 1;
	/**
	 * Tag of the selected tab; only "recipesearch" allows loading more pages.
	 */
	private String currentTabIndicator = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.searchresult_layout, container,
				false);

		searchKey = getArguments().getString("key");
		configureTabs();
		return rootView;
	}

	private void configureTabs() {

		final TabHost myTabhost = (TabHost) rootView
				.findViewById(R.id.search_tabhost);

		myTabhost.setup();

		ImageView indicator = new ImageView(getActivity());
		indicator.setImageResource(R.drawable.profile_indicator);

		myTabhost.addTab(myTabhost.newTabSpec("recipesearch")
				.setIndicator(indicator).setContent(new TabHost.TabContentFactory() {
					@Override
					public View createTabContent(String tag) {
						return SearchClass.getRecipeView(getActivity(), null,
								SearchedPostsFragment.this, searchKey);
					}
				}));

		ImageView indicator1 = new ImageView(getActivity());
		indicator1.setImageResource(R.drawable.profileview_indicator);

		myTabhost.addTab(myTabhost.newTabSpec("peoplesearch")
				.setIndicator(indicator1).setContent(new TabHost.TabContentFactory() {
					@Override
					public View createTabContent(String tag) {
						return SearchClass.getPeopleView(getActivity(), null,
								SearchedPostsFragment.this, searchKey);
					}
				}));

		myTabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				currentTabIndicator = tabId;
			}
		});
		// Set once after setup, because the listener only records tab changes made later.
		currentTabIndicator = myTabhost.getCurrentTabTag();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
			int totalItemCount = view.getCount();
			// Pages hold 10 rows, so the next page is rows / 10 + 1: 20 rows give page 3, and 25
			// rows also give 3.
			int newpagenumber = (totalItemCount / Integer.parseInt("10")) + 1;

			// Loads more only when the last row is visible, the last visible position is above 1,
			// and the computed page exceeds pageNumber, so the same page is not requested again
			// while the row count is unchanged.
			if (view.getLastVisiblePosition() == (totalItemCount - 1)) {

				if (view.getLastVisiblePosition() > 1) {
					if (pageNumber < newpagenumber) {
						if (currentTabIndicator
								.equalsIgnoreCase("recipesearch")) {
							pageNumber = newpagenumber;
							pullMoreData();
						}

					}
				}

			}
		}
	}

	private void pullMoreData() {
		rootView.findViewById(R.id.updatenewfeedprogress).setVisibility(
				View.VISIBLE);
		new UpdateSearchedPostsListView(pageNumber, rootView, this, searchKey)
				.execute("");
	}

}
