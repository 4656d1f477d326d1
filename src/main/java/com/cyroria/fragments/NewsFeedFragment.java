/*
 * Shows the news feed. Online, GetNewsFeed loads the first page behind a progress bar. Offline,
 * posts cached in SQLiteClass are bound to the list at once, and tapping a row opens
 * PostDetailsFragment for that post. Scrolling to the end while online loads further pages through
 * UpdateNewFeedsListView. reloadData fetches the feed again from page 0, and the camera button
 * opens CameraMainActivtiy.
 */
package com.cyroria.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyroria.Utilities.ConnectionDetector;
import com.cyroria.Utilities.SQLiteClass;
import com.cyroria.arrayadpters.NewsFeedAdapter;
import com.cyroria.camera.CameraMainActivtiy;
import com.cyroria.datatype.Post;
import com.cyroria.retrivedata.GetNewsFeed;
import com.cyroria.retrivedata.UpdateNewFeedsListView;
import com.cyroria.sufraty.MainActivity;
import com.cyroria.sufraty.R;

import java.util.ArrayList;

public class NewsFeedFragment extends Fragment implements AbsListView.OnScrollListener {
	// Global variables
	private View rootView;

	/**
	 * Last page requested; it grows through paging and is reset to 0 by reloadData.
	 */
	private int pageNumber = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.news_feed_layout, container, false);
		// check for connectivity
		if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
			try {
				rootView.findViewById(R.id.newsfeed_progressbar)
						.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
			new GetNewsFeed(rootView, pageNumber, this).execute("");
		} else {
			// The database is opened only for this read and closed before the list is bound.
			SQLiteClass db = new SQLiteClass(getActivity());
			db.open();
			ArrayList<Post> result = db.getPosts();
			db.close();
			// set listview details also
			ListView newFeedsListView = (ListView) rootView
					.findViewById(R.id.newsfeed_listview);
			// The scroll listener is set in the offline branch too; since the scroll callback
			// checks connectivity each time, paging starts working if a connection appears later.
			newFeedsListView.setOnScrollListener(this);
			// init newfeedadapter
			NewsFeedAdapter adapter = new NewsFeedAdapter(rootView.getContext(),
					R.id.action_login, result);
			newFeedsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Fragment fragment = new PostDetailsFragment();
					Bundle b = new Bundle();
					// The tapped Post goes under the "post" key through putSerializable. The
					// transaction replaces content_frame and joins the back stack, so Back returns
					// to the feed.
					b.putSerializable(
							"post",
							(Post) arg0
									.getAdapter().getItem(arg2));
					fragment.setArguments(b);
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction trr = fragmentManager
							.beginTransaction();
					trr.replace(R.id.content_frame, fragment);
					trr.addToBackStack(null);
					trr.commit();
				}
			});
			newFeedsListView.setAdapter(adapter);
		}
		rootView.findViewById(R.id.action_takepicture).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startCameraActivty();
					}
				});
		return rootView;
	}

	public void startCameraActivty() {
		// The intent's context comes from MainActivity.getCurrentActivty(), not from this
		// fragment's own activity.
		Intent i = new Intent(MainActivity.getCurrentActivty(),
				CameraMainActivtiy.class);
		startActivity(i);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
			int count = view.getCount();
			int newpagenumber = ((count / Integer
					.parseInt("10")) + 1);
			// The same rule as in the other paged lists applies: the last row is visible, it lies
			// past position 1, and count / 10 + 1 exceeds the current page.
			if ((view.getLastVisiblePosition() == count - 1)
					&& (view.getLastVisiblePosition() > 1)
					&& pageNumber < newpagenumber) {
				pageNumber = newpagenumber;
				pullMoreData();

			}
		}
	}

	private void pullMoreData() {
		rootView.findViewById(R.id.updatenewfeedprogress).setVisibility(
				View.VISIBLE);
		new UpdateNewFeedsListView(pageNumber, rootView, this).execute("");
	}

	public void reloadData() {
		try {
			// After this reset, a list of 10 rows gives a computed page of 2, which exceeds 0, so
			// scroll paging resumes. Any exception, including a missing progress bar, is silently
			// ignored.
			pageNumber = 0;
			rootView.findViewById(R.id.newsfeed_progressbar).setVisibility(
					View.VISIBLE);
			new GetNewsFeed(rootView, pageNumber, this).execute("");
		} catch (Exception e) {
		}
	}

}
