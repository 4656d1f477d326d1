/*
 * Lists the user's followers one page at a time. GetFollowers requests the first page when the
 * view is created. UpdateFollowers requests later pages from the scroll callback, and each request
 * makes its own progress bar visible first.
 */
package com.cyroria.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.cyroria.Utilities.ConnectionDetector;
import com.cyroria.retrivedata.GetFollowers;
import com.cyroria.retrivedata.UpdateFollowers;
import com.cyroria.sufraty.R;

public class FollowersFragment extends Fragment implements AbsListView.OnScrollListener {

	private View rootView;

	/**
	 * Highest page requested so far; it only grows, so the same page is not requested twice.
	 */
	private int pageNumber = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.followers_layout, container,
				false);
		try {
			rootView.findViewById(R.id.followers_progressbar).setVisibility(
					View.VISIBLE);
		} catch (Exception e) {
		}
		new GetFollowers(rootView, pageNumber, this).execute("");
		return rootView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
			int count = view.getCount();
			// The next page assumes 10 rows a page: 10 loaded rows give page 2 and 20 give page 3.
			// 15 rows give 2 again, which is not above pageNumber, so a short last page stops
			// further requests.
			int newpagenumber = ((count / Integer
					.parseInt("10")) + 1);
			if ((view.getLastVisiblePosition() == count - 1)
					&& (view.getLastVisiblePosition() > 1)
					&& pageNumber < newpagenumber) {
				pageNumber = newpagenumber;
				pullMoreData();

			}
		}
	}

	private void pullMoreData() {
		rootView.findViewById(R.id.updatenewfollowersprogress).setVisibility(
				View.VISIBLE);
		new UpdateFollowers(rootView, pageNumber, this).execute("");
	}
}
