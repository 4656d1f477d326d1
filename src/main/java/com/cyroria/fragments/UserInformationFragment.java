/*
 * Shows a user's profile screen: a header with name, round avatar and a follow button that can be
 * shown or hidden, above a tab host of recipe, like and profile views, plus friend-suggestion and
 * settings tabs when following is off. onCreateView reads the fragment arguments first, so userid,
 * currentUser and enableFollowing are set before configureHeader and then configureTabs read them.
 * The fragment is also a list scroll listener: when the last row of a list comes into view it
 * works out the next page from the row count and starts UpdateMyRecipe or UpdateUserLikes, chosen
 * by the tag in currentTabIndicator. onResume resets both page counters to 1.
 */
package com.cyroria.fragments;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyroria.Utilities.ConnectionDetector;
import com.cyroria.Utilities.RoundedImageTransform;
import com.cyroria.Utilities.Utils;
import com.cyroria.actions.IsUserFollowing;
import com.cyroria.datatype.Users;
import com.cyroria.retrivedata.UpdateMyRecipe;
import com.cyroria.retrivedata.UpdateUserLikes;
import com.cyroria.sufraty.MainActivity;
import com.cyroria.sufraty.R;
import com.cyroria.viewclasses.ILikeClass;
import com.cyroria.viewclasses.MyRecipeClass;
import com.cyroria.viewclasses.ProfileClass;
import com.cyroria.viewclasses.SettingClass;
import com.cyroria.viewclasses.SuggestedFriendClass;
import com.squareup.picasso.Picasso;

public class UserInformationFragment extends Fragment implements AbsListView.OnScrollListener {

	private TabHost myTabhost;
	/**
	 * Tag of the selected tab, kept in step by the tab-change listener and read by
	 * onScrollStateChanged.
	 */
	private String currentTabIndicator = "";

	/**
	 * Id whose recipes, likes and profile are loaded: the passed user's id, or the signed-in id
	 * from preferences when no user is passed.
	 */
	private int userid = 0;
	private Users currentUser = null;
	private boolean enableFollowing = false;
	private View rootView;
	/**
	 * Tab to select first, taken from the "index" argument; 0 when the argument is absent.
	 */
	private int tabIndex = 0;

	/**
	 * Highest page already requested per paged tab; 0 until onResume sets them to 1.
	 */
	private int iLikedPageNumber, myRecipePageNumber;

	public TabHost getMyTabhost() {
		return myTabhost;
	}

	public void setMyTabhost(TabHost myTabhost) {
		this.myTabhost = myTabhost;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.user_info_layout, container, false);

		try {
			// If there are no arguments this line throws, the catch below swallows it, and the
			// fields keep their defaults: userid 0, currentUser null, following off.
			enableFollowing = getArguments().getBoolean("enableFollowing", true);
			tabIndex = getArguments().getInt("index");
			currentUser = (Users) getArguments().getSerializable("id");

			// No user passed means the signed-in user's own profile, whose id the login and
			// register screens store under "userid".
			if (currentUser == null) {
				enableFollowing = false;
				userid = PreferenceManager.getDefaultSharedPreferences(
						getActivity()).getInt("userid", 0);
			} else {
				userid = currentUser.getUserID();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Viewing one's own profile never offers following
		try {
			// When currentUser is null, getUserID throws here and the empty catch leaves
			// enableFollowing as it is, already false from the branch above.
			if (PreferenceManager.getDefaultSharedPreferences(
					MainActivity.getCurrentActivty()).getInt("userid", -1) == currentUser
					.getUserID())
				enableFollowing = false;
		} catch (Exception e) {
		}

		// Both calls read userid, currentUser and enableFollowing, so they must run after the
		// arguments are parsed.
		configureHeader();
		configureTabs();

		return rootView;
	}

	private void configureTabs() {

		// A TabHost found in a layout needs setup() before any addTab call.
		myTabhost = (TabHost) rootView.findViewById(R.id.tabhost);
		myTabhost.setup();

		ImageView indicator0 = new ImageView(getActivity());
		indicator0.setImageResource(R.drawable.profile_indicator);
		// Each tab's view is built by its factory, which passes the shared profile_progressbar
		// overlay, this fragment and userid to the view class.
		myTabhost.addTab(myTabhost.newTabSpec("myrecipe").setIndicator(indicator0)
						.setContent(new TabHost.TabContentFactory() {
					public View createTabContent(String tag) {
						return MyRecipeClass.getView(getActivity(),
								(RelativeLayout) rootView
										.findViewById(R.id.profile_progressbar),
								UserInformationFragment.this, userid);
					}
				}));

		ImageView indicator1 = new ImageView(getActivity());
		indicator1.setImageResource(R.drawable.ilike_indicator);
		myTabhost.addTab(myTabhost
				.newTabSpec("iliked")
				.setIndicator(indicator1)
				.setContent(new TabHost.TabContentFactory() {
					public View createTabContent(String tag) {
						return ILikeClass.getView(
								getActivity(),
								(RelativeLayout) rootView
										.findViewById(R.id.profile_progressbar),
								UserInformationFragment.this, userid);
					}
				}));

		ImageView indicator2 = new ImageView(getActivity());
		indicator2.setImageResource(R.drawable.profileview_indicator);
		myTabhost.addTab(myTabhost
				.newTabSpec("profile")
				.setIndicator(indicator2)
				.setContent(new TabHost.TabContentFactory() {
					public View createTabContent(String tag) {
						return ProfileClass.getView(
								getActivity(),
								(RelativeLayout) rootView
										.findViewById(R.id.profile_progressbar),
								userid);
					}
				}));

		// The friend-suggestion and settings tabs exist only when following is off (own profile,
		// or the caller turned it off), so tab indexes 3 and 4 exist only then.
		if (!enableFollowing) {
			ImageView indicator3 = new ImageView(getActivity());
			indicator3.setImageResource(R.drawable.invite);
			myTabhost.addTab(myTabhost
					.newTabSpec("suggestedfriend")
					.setIndicator(indicator3)
					.setContent(new TabHost.TabContentFactory() {
						public View createTabContent(String tag) {
							return SuggestedFriendClass
									.getRecipeView(getActivity());
						}
					}));

			ImageView indicator4 = new ImageView(getActivity());
			indicator4.setImageResource(R.drawable.setting_indicator);
			myTabhost.addTab(myTabhost.newTabSpec("setting")
					.setIndicator(indicator4)
					.setContent(new TabHost.TabContentFactory() {
						public View createTabContent(String tag) {
							return SettingClass.getView(getActivity());
						}
					}));
		}

		myTabhost
				.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
					@Override
					public void onTabChanged(String tabId) {
						// The tag kept here is what onScrollStateChanged uses to decide which list
						// to page.
						currentTabIndicator = tabId;
					}
				});

		// The listener may not fire when index 0 is already current, so the tag is read directly
		// afterwards as well.
		myTabhost.setCurrentTab(tabIndex);
		currentTabIndicator = myTabhost.getCurrentTabTag();
	}

	private void configureHeader() {
		ImageView image = (ImageView) rootView.findViewById(R.id.personicon);
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(rootView.getContext());

		if (currentUser == null) {
			((TextView) rootView.findViewById(R.id.personname)).setText(pref
					.getString("display_name", ""));
			// Both branches size the avatar to 120 by 120 pixels and stretch it to fill, then show
			// a rounded default image as the placeholder until Picasso loads the link and rounds
			// it with RoundedImageTransform.
			image.getLayoutParams().height = 120;
			image.getLayoutParams().width = 120;
			image.setScaleType(ImageView.ScaleType.FIT_XY);

			Drawable defaultholder = Utils.getRoundedImage(BitmapFactory
					.decodeResource(rootView.getContext().getResources(),
							R.drawable.defaultpersonal));
			Picasso.with(rootView.getContext())
					.load(pref.getString("UserThumbImageLink", ""))
					.placeholder(defaultholder)
					.transform(new RoundedImageTransform()).into(image);
		} else {
			((TextView) rootView.findViewById(R.id.personname)).setText(currentUser.getDisplayName());
			image.getLayoutParams().height = 120;
			image.getLayoutParams().width = 120;
			image.setScaleType(ImageView.ScaleType.FIT_XY);

			Drawable defaultholder = Utils.getRoundedImage(BitmapFactory
					.decodeResource(rootView.getContext().getResources(),
							R.drawable.defaultpersonal));
			Picasso.with(rootView.getContext())
					.load(currentUser.getUserThumbImageLink())
					.placeholder(defaultholder)
					.transform(new RoundedImageTransform()).into(image);
		}

		// The follow button is shown only when online, following is on, a user was passed and that
		// user's id differs from the stored signed-in id; in every other case it is hidden.
		if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {

			if (enableFollowing) {
				if (currentUser != null) {
					
					if (currentUser.getUserID() != pref.getInt("userid", -1)) {
						rootView.findViewById(R.id.userinfo_follower_button)
								.setVisibility(View.VISIBLE);
						// IsUserFollowing receives the root view and the viewed user's id; its
						// argument to execute is an empty string.
						new IsUserFollowing(rootView, currentUser.getUserID())
								.execute("");
					} else
						rootView.findViewById(R.id.userinfo_follower_button)
								.setVisibility(View.GONE);
				} else
					rootView.findViewById(R.id.userinfo_follower_button)
							.setVisibility(View.GONE);
			}  else
				rootView.findViewById(R.id.userinfo_follower_button)
						.setVisibility(View.GONE);
			
		} else {
			rootView.findViewById(R.id.userinfo_follower_button).setVisibility(
					View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// With the first page counted as loaded, scrolling to the end of a 15-row list gives 15 /
		// 15 + 1 = 2, which is more than 1, so page 2 is requested.
		iLikedPageNumber = 1;
		myRecipePageNumber = 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
			int totaItems = view.getCount();
			// The page size is 15: with 30 rows loaded, 30 / 15 + 1 = 3, so page 3 is the next one
			// to request.
			int newpagenumber = totaItems / Integer.parseInt("15") + 1;

			// Fetches start only when the last row is the last visible one and its position is
			// above 1, so the list must hold at least three rows.
			if (view.getLastVisiblePosition() == totaItems - 1) {
				/** display progress control then generate more data */
				if (view.getLastVisiblePosition() > 1) {
					if (currentTabIndicator.equalsIgnoreCase("iliked")) {
						// The counter only moves forward, so repeated scroll-state events with the
						// same row count request each page once.
						if (iLikedPageNumber < newpagenumber) {
							iLikedPageNumber = newpagenumber;

							pullMoreLikesData();
						}
					} else if (currentTabIndicator.equalsIgnoreCase("myrecipe")) {
						if (myRecipePageNumber < newpagenumber) {
							myRecipePageNumber = newpagenumber;

							pullMoreRecipeData();
						}
					}
				}

			}

		}

	}

	/**
	 * Both pull methods show the shared progress overlay, then start a task with the root view,
	 * the page number just stored, the overlay, this fragment and userid.
	 */
	private void pullMoreRecipeData() {
		((RelativeLayout) rootView.findViewById(R.id.profile_progressbar))
				.setVisibility(View.VISIBLE);

		new UpdateMyRecipe(
				rootView,
				myRecipePageNumber,
				(RelativeLayout) rootView
						.findViewById(R.id.profile_progressbar),
				this, userid).execute("");
	}

	private void pullMoreLikesData() {
		((RelativeLayout) rootView.findViewById(R.id.profile_progressbar))
				.setVisibility(View.VISIBLE);

		new UpdateUserLikes(
				rootView,
				iLikedPageNumber,
				(RelativeLayout) rootView
						.findViewById(R.id.profile_progressbar),
				this, userid).execute("");
	}
}
