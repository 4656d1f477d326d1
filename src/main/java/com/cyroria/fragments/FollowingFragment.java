/*
 * Shows a paged list of the accounts the user follows. GetFollowing loads page one behind a
 * progress bar when the view is created. When scrolling stops on the last row while online,
 * UpdateFollowing fetches the next page.
 */
package com.cyroria.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.cyroria.Utilities.ConnectionDetector;
import com.cyroria.retrivedata.GetFollowing;
import com.cyroria.retrivedata.UpdateFollowing;
import com.cyroria.sufraty.R;

public class FollowingFragment extends Fragment implements AbsListView.OnScrollListener {
	private View rootView;

	private int pageNumber = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.following_layout, container,
				false);
		rootView.findViewById(R.id.following_progressbar).setVisibility(
				View.VISIBLE);
		new GetFollowing(rootView, pageNumber, this).execute("");
		return rootView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Paging is checked only when the scroll state changes, not in onScroll, and only while an
	 * internet connection is reported.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
			int count = view.getCount();
			int newpagenumber = ((count / Integer
					.parseInt("10")) + 1);
			// The last row must be visible and past position 1, which rules out lists of two rows
			// or fewer, and the computed page must exceed the current one. For example, 30 rows
			// give page 4, which is requested only while pageNumber is below 4.
			if ((view.getLastVisiblePosition() == count - 1)
					&& (view.getLastVisiblePosition() > 1)
					&& pageNumber < newpagenumber) {
				pageNumber = newpagenumber;
				pullMoreData();

			}
		}
	}

	private void pullMoreData() {
		rootView.findViewById(R.id.updatenewfollowingprogress).setVisibility(
				View.VISIBLE);
		new UpdateFollowing(rootView, pageNumber, this).execute("");
	}

}
