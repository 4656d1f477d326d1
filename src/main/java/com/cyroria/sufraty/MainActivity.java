package com.cyroria.sufraty;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.cyroria.arrayadpters.DrawerListAdapter;
import com.cyroria.fragments.FollowersFragment;
import com.cyroria.fragments.FollowingFragment;
import com.cyroria.fragments.NewsFeedFragment;
import com.cyroria.fragments.SearchedPostsFragment;
import com.cyroria.fragments.UserInformationFragment;
import com.cyroria.loginandregisterpages.RegisterWithFaceBookActivity;
import com.cyroria.loginandregisterpages.SplashActivity;
import com.cyroria.retrivedata.GetSuggestionChiefs;
import com.cyroria.viewclasses.RegisterClass;

/**
 * Main screen: a drawer of nine entries over content_frame, where each entry's fragment is shown.
 * Other screens reach the running instance through getCurrentActivty().
 */
public class MainActivity extends Activity {

	private static MainActivity currentActivity;

	private DrawerLayout drawerLayout;
	private ListView leftDrawer;

	/**
	 * The last created instance; it is not cleared when that instance is destroyed.
	 */
	public static MainActivity getCurrentActivty() {
		return currentActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so this instance is already reachable through getCurrentActivty() while the
		// rest of onCreate runs.
		currentActivity = this;
		setContentView(R.layout.main_layout);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		leftDrawer = (ListView) findViewById(R.id.left_drawer);
		leftDrawer.setAdapter(new DrawerListAdapter(this,
				R.layout.drawer_list_item, R.id.drawertext, getDrawerTitles()));
		leftDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectItem(position);
			}
		});

		// The news feed is the first screen; after a restore the fragment manager brings back
		// whatever was shown.
		if (savedInstanceState == null) {
			showFragment(new NewsFeedFragment());
		}

		// Push registration; it finishes this activity when there is no connection.
		new RegisterClass(this);
	}

	/**
	 * The drawer titles in the stored language: Arabic when "language" holds the Arabic label
	 * that SettingClass stores, English otherwise.
	 */
	private String[] getDrawerTitles() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Only an exact match selects Arabic. A missing "language" key reads as "English".
		if (pref.getString("language", "English").equals("عربي")) {
			return getResources().getStringArray(R.array.drawer_array_ar);
		}
		return getResources().getStringArray(R.array.drawer_array_en);
	}

	/**
	 * Runs the drawer entry at this position, in DrawerListAdapter's icon order, and closes the
	 * drawer.
	 */
	private void selectItem(int position) {
		if (position == 0) {
			showFragment(new NewsFeedFragment());
		} else if (position == 1) {
			// The profile tab indexes don't follow drawer order: position 2 opens tab 2 and
			// position 3 opens tab 1.
			showUserInformation(0);
		} else if (position == 2) {
			showUserInformation(2);
		} else if (position == 3) {
			showUserInformation(1);
		} else if (position == 4) {
			showFragment(new FollowersFragment());
		} else if (position == 5) {
			showFragment(new FollowingFragment());
		} else if (position == 6) {
			showFragment(new SuggestionChiefsFragment());
		} else if (position == 7) {
			// The suggested friends tab
			showUserInformation(3);
		} else if (position == 8) {
			logOut();
			// Returns early because logOut has already finished the activity, so the drawer is
			// left as it is.
			return;
		}
		// A failure to close the drawer is ignored. A position past 8 only closes the drawer.
		try {
			drawerLayout.closeDrawer(leftDrawer);
		} catch (Exception e) {
		}
	}

	/**
	 * The logged-in user's profile opened on the given tab.
	 */
	private void showUserInformation(int index) {
		Fragment fragment = new UserInformationFragment();
		Bundle b = new Bundle();
		b.putInt("index", index);
		fragment.setArguments(b);
		showFragment(fragment);
	}

	/**
	 * Drawer entries replace the content without a back stack entry.
	 */
	private void showFragment(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
	}

	private void logOut() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = pref.edit();
		// Only these four keys are dropped, so "language" and every other preference survive a
		// logout.
		edit.remove("status");
		edit.remove("userid");
		edit.remove("display_name");
		edit.remove("UserThumbImageLink");
		// commit() writes synchronously, so the keys are already gone when SplashActivity starts.
		edit.commit();
		try {
			// A failed social logout is ignored, so signing out always reaches the splash screen.
			RegisterWithFaceBookActivity.callFacebookLogout(this);
		} catch (Exception e) {
		}
		startActivity(new Intent(this, SplashActivity.class));
		// Finished, so Back from the splash screen does not return to this signed-in screen.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// The search item's action view is a SearchView (the menu names its class).
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search)
				.getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				Fragment fragment = new SearchedPostsFragment();
				Bundle b = new Bundle();
				b.putString("key", query);
				fragment.setArguments(b);
				// Back returns to the screen the search was made from.
				FragmentTransaction trr = getFragmentManager().beginTransaction();
				trr.replace(R.id.content_frame, fragment);
				trr.addToBackStack(null);
				trr.commit();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves typing to SearchView's default handling. Nothing is
				// searched until the query is submitted.
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {
			// Only the news feed reloads; on other screens refresh does nothing.
			Fragment current = getFragmentManager().findFragmentById(R.id.content_frame);
			if (current instanceof NewsFeedFragment) {
				((NewsFeedFragment) current).reloadData();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the feed's progress indicator when a screen holding one is shown; otherwise nothing
	 * happens.
	 */
	public void showNewsFeedProgress() {
		setNewsFeedProgress(View.VISIBLE);
	}

	public void hideNewsFeedProgress() {
		setNewsFeedProgress(View.GONE);
	}

	private void setNewsFeedProgress(int visibility) {
		View progress = findViewById(R.id.newsfeed_progressbar);
		// Null when the fragment shown in content_frame has no feed progress bar.
		if (progress != null) {
			progress.setVisibility(visibility);
		}
	}

	/**
	 * Called after a language change: the drawer shows the titles of the stored language.
	 */
	public void refreshMainView() {
		try {
			// A new adapter is set rather than notifying the old one, because the titles array
			// itself changes.
			leftDrawer.setAdapter(new DrawerListAdapter(this,
					R.layout.drawer_list_item, R.id.drawertext, getDrawerTitles()));
		} catch (Exception e) {
		}
	}

	/**
	 * Drawer entry 6: the suggested chiefs list, filled by GetSuggestionChiefs.
	 */
	public static class SuggestionChiefsFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.sugestionchiefs_layout,
					container, false);
			// Ignored when the inflated layout has no suggestion progress bar.
			try {
				rootView.findViewById(R.id.suggestion_progressbar).setVisibility(
						View.VISIBLE);
			} catch (Exception e) {
			}
			// This runs on every onCreateView, so returning to this entry fetches the list again.
			new GetSuggestionChiefs(rootView).execute("");
			return rootView;
		}
	}
}
