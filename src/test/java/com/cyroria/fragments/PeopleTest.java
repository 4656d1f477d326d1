/*
 * Robolectric tests that drive the signed-in app's people screens through its real UI against the
 * server, which the static Device helpers create users, posts, likes and follows on and read back
 * from. Each test seeds server data first, then calls start, which counts background tasks and
 * builds MainActivity. Screens are reached by drawer, search or row taps, and each move waits
 * until a new fragment instance fills content_frame. Lists are awaited until they hold an exact
 * row count, and settle waits for every counted AsyncTask and the main looper before the server
 * state or labels are checked.
 */
package com.cyroria.fragments;

import static com.cyroria.sufraty.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyroria.datatype.Post;
import com.cyroria.datatype.Users;
import com.cyroria.sufraty.MainActivity;
import com.cyroria.sufraty.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/** The people jobs (profiles, follows, suggestions, search, profile edit, settings) signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PeopleTest.RealTabHost.class, PeopleTest.RealTabSpec.class })
public class PeopleTest {

	/**
	 * Robolectric's TabHost shadow makes every tab's content at once and never attaches it; these
	 * two let the platform's own TabHost run, as on a device (content made when its tab is first
	 * shown, attached under the host, the change listener called only on a change).
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {}

	/** Own profile tabs in their order, as the drawer entries name them. */
	private static final String[] TABS = { "myrecipe", "iliked", "profile", "suggestedfriend", "setting" };
	// Positions in the drawer list passed to performItemClick, not indices into TABS.
	private static final int MY_RECIPES = 1, PROFILE = 2, I_LIKE = 3, FOLLOWERS = 4, FOLLOWING = 5,
			SUGGESTIONS = 6, INVITE = 7;
	// Views the details tab shows only on one's own profile; the tests expect VISIBLE there and
	// GONE on another user's.
	private static final int[] OWNER_ONLY = { R.id.action_edit_profile, R.id.profile_username, R.id.profile_email,
			R.id.profile_mobilenumber };

	// The activity of the running test, set by start; every screen helper reads its fragment
	// manager, views and options menu.
	private MainActivity main;

	// Tasks must be counted and the user signed in before the activity is built, so tasks started
	// during setup are counted and the first screens load signed in.
	private void start(int userId) throws Exception {
		countTasks();
		signIn(userId, name(userId));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	// The fragment now in the content frame, or null if none; every navigation helper compares
	// against it.
	private Fragment shown() {
		return main.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	// The view passed to performItemClick is null; the shown fragment is taken before the click so
	// that opened can tell a fresh instance from the old one, even when both are the same class.
	private <T extends Fragment> T drawer(int position, Class<T> screen) {
		Fragment before = shown();
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, position, 0);
		return opened(before, screen);
	}

	/** Waits for a screen other than the one before to be shown. */
	private <T extends Fragment> T opened(Fragment before, Class<T> screen) {
		// Both checks are needed: the class alone would pass at once when the new screen is of the
		// same class as the old.
		waitFor(screen.getSimpleName(), () -> screen.isInstance(shown()) && shown() != before);
		return screen.cast(shown());
	}

	/** Taps a view and waits for the screen it opens. */
	private <T extends Fragment> T tapOpens(View v, Class<T> screen) {
		Fragment before = shown();
		v.performClick();
		return opened(before, screen);
	}

	/** Taps the tab's indicator and returns its content. */
	private static View tab(TabHost tabs, String tag) {
		// Own profile tabs sit at their TABS index (myrecipe 0 ... setting 4); the search's
		// peoplesearch tab sits at 1; an unknown tag gives -1 and the tab lookup fails.
		int i = tag.equals("peoplesearch") ? 1 : Arrays.asList(TABS).indexOf(tag);
		tabs.getTabWidget().getChildTabViewAt(i).performClick();
		// Guards the index guess: if the tab at that position has another tag, the test fails here
		// rather than reading the wrong content.
		assertEquals(tag, tabs.getCurrentTabTag());
		return tabs.getCurrentView();
	}

	// Submitting the query through the options menu's SearchView (true submits) is what opens the
	// results screen.
	private SearchedPostsFragment search(String key) {
		Fragment before = shown();
		((SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery(key, true);
		return opened(before, SearchedPostsFragment.class);
	}

	/** The search's people tab, tapped, once it shows this many rows. */
	private static ListView people(Fragment found, int count) {
		// Taps the peoplesearch tab of the results' own TabHost, then waits on the followers list
		// layout it shows.
		return loaded(tab((TabHost) found.getView().findViewById(R.id.search_tabhost), "peoplesearch"),
				R.id.followerslistview, count);
	}

	// Waits for the exact count, not a minimum; the adapter check keeps a count of 0 from passing
	// before any adapter is set, since a list without one also reports 0 rows.
	private static <T extends AbsListView> T loaded(View root, int id, int count) {
		@SuppressWarnings("unchecked")
		T list = (T) root.findViewById(id);
		waitFor(count + " rows", () -> list.getAdapter() != null && list.getCount() == count);
		return list;
	}

	/** Scrolls to the last row; the list tells its scroll listener, as it does when a fling ends. */
	private static void scrollToEnd(AbsListView list) {
		// Selecting the last row and idling the looper lets the list lay out its rows; the
		// assertion makes sure the end row is really on screen before the listener is told.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The row on screen that shows the user with this id, scrolled to if need be; null if none. */
	private static View row(ListView list, int userId) {
		// Scans adapter items, not child views, since only visible rows have views; every item
		// must be a Users or the cast throws.
		for (int i = 0; i < list.getCount(); i++)
			if (((Users) list.getItemAtPosition(i)).getUserID() == userId) {
				if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition())
					list.setSelection(i);
				// The looper is idled whether or not the list scrolled, so the rows are laid out
				// before a child is picked.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				// Child views are counted from the first visible row: with the user at row 12 and
				// row 8 first on screen, child 4 is returned.
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits until every task the app started has ended and its result is shown. */
	private static void settle() {
		// The looper check is needed too: a task's result is delivered by a message posted to the
		// main looper after its background work ends.
		waitFor("the app's tasks", () -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** The app's background tasks, run one after another as AsyncTask does, counted until done. */
	private static final AtomicInteger running = new AtomicInteger();

	private static void countTasks() {
		// Each task is counted when handed over, before it runs, so settle cannot see zero between
		// submission and start.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			// Handing the work to SERIAL_EXECUTOR keeps the one-at-a-time order that AsyncTask's
			// default gives the app.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
	}

	private static String name(int userId) throws Exception {
		// The name is read from the server's profile, so assertions compare with what the server
		// holds, not with the name passed when the user was made.
		return profileOf(userId).getString("display_name");
	}

	private static JSONObject profileOf(int userId) throws Exception {
		return api("action", "getUserProfile", "userID", userId + "");
	}

	private static void follow(int who, int whom) throws Exception {
		api("action", "followUser", "userID", who + "", "personID", whom + "");
	}

	private static boolean follows(int who, int whom) throws Exception {
		// The server answers the literal "Yes" when the first user follows the second; any other
		// answer counts as not following.
		return post("/api/postapi.php", "action", "IsFollow", "user_id", who + "", "follower_Id", whom + "").equals("Yes");
	}

	// ---- one test a job ----

	@Test
	public void anotherUsersProfileFromAFollowerRowShowsTheirRecipesLikesAndDetails() throws Exception {
		// The cook likes my soup and follows me, so the cook appears in my followers list and the
		// cook's liked tab has exactly one post.
		int me = newUser(unique("me")), cook = newUser(unique("cook"));
		int rice = newPost(cook, "Saffron rice", "rice", "boil"), soup = newPost(me, "Lentil soup", "lentils", "stir");
		api("action", "addLike", "postID", soup + "", "userID", cook + "");
		follow(cook, me);
		start(me);

		ListView followers = loaded(drawer(FOLLOWERS, FollowersFragment.class).getView(), R.id.followerslistview, 1);
		UserInformationFragment profile = tapOpens(row(followers, cook).findViewById(R.id.follower_displayname),
				UserInformationFragment.class);
		View root = profile.getView();
		settle();
		String cookName = name(cook);
		assertEquals(cookName, text(root, R.id.personname));
		assertEquals(View.VISIBLE, root.findViewById(R.id.userinfo_follower_button).getVisibility());
		assertEquals("Follow", text(root, R.id.userinfo_follower_button));
		TabHost tabs = profile.getMyTabhost();
		assertEquals(3, tabs.getTabWidget().getTabCount());

		assertEquals(soup, ((Post) loaded(tab(tabs, "iliked"), R.id.ilike_gridview, 1).getItemAtPosition(0)).getPostId());
		View details = tab(tabs, "profile");
		// The details tab fills in later from the server, so the display name is waited for rather
		// than read at once.
		waitFor("the details", () -> text(details, R.id.profile_displayname).equals(cookName));
		AbsListView recipes = loaded(tab(tabs, "myrecipe"), R.id.myrecipe_grdiview, 1);
		// The post handed to the details screen must be the cook's rice, the only post in their
		// recipes grid.
		recipes.performItemClick(recipes.getChildAt(0), 0, 0);
		PostDetailsFragment post = opened(profile, PostDetailsFragment.class);
		assertEquals(rice, ((Post) post.getArguments().getSerializable("post")).getPostId());
	}

	@Test
	public void bothGridsLoadTheNextFifteenWhenScrolledToTheEndOfTheShownTab() throws Exception {
		int me = newUser(unique("me")), cook = newUser(unique("cook"));
		int oldest = newPost(me, "Mine 0", "eggs", "boil");
		for (int i = 1; i < 17; i++) {
			newPost(me, "Mine " + i, "eggs", "boil");
			api("action", "addLike", "postID", newPost(cook, "Theirs " + i, "rice", "boil") + "", "userID", me + "");
		}
		start(me);

		UserInformationFragment profile = drawer(MY_RECIPES, UserInformationFragment.class);
		AbsListView recipes = loaded(profile.getMyTabhost().getCurrentView(), R.id.myrecipe_grdiview, 15);
		scrollToEnd(recipes);
		waitFor("the second page of recipes", () -> recipes.getCount() == 17);
		// Row 16 holding the first post made shows the grid lists newest first.
		assertEquals(oldest, ((Post) recipes.getItemAtPosition(16)).getPostId());

		AbsListView likes = loaded(tab(profile.getMyTabhost(), "iliked"), R.id.ilike_gridview, 15);
		scrollToEnd(likes);
		waitFor("the second page of likes", () -> likes.getCount() == 16);
		// After the likes page loads and all tasks end, the recipes grid must still have 17: the
		// scroll on one tab must not reload the other.
		settle();
		assertEquals(17, recipes.getCount());
	}

	@Test
	public void theProfileButtonFollowsAndUnfollowsAsTheServerSays() throws Exception {
		String key = unique("dora");
		int me = newUser(unique("me")), cook = newUser(key);
		start(me);

		// The key is this user's unique name, so exactly one person matches.
		ListView people = people(search(key), 1);
		View root = tapOpens(row(people, cook).findViewById(R.id.follower_displayname), UserInformationFragment.class).getView();
		// Waits for the follow state the profile asks the server for, so the label is final before
		// it is read.
		settle();
		TextView button = (TextView) root.findViewById(R.id.userinfo_follower_button);
		assertEquals("Follow", button.getText().toString());

		button.performClick();
		settle();
		// Each click is checked on the server first, then on the label, so the label is shown to
		// follow the server's state.
		assertTrue(follows(me, cook));
		assertEquals("Unfollow", button.getText().toString());

		button.performClick();
		settle();
		assertFalse(follows(me, cook));
		assertEquals("Follow", button.getText().toString());
	}

	@Test
	public void followersAndFollowingListTheirStatesTenAPage() throws Exception {
		int me = newUser(unique("me"));
		int[] u = new int[12];
		for (int i = 0; i < 12; i++)
			u[i] = newUser(unique("fan"));
		for (int i = 0; i < 11; i++)
			follow(u[i], me);
		for (int i = 1; i < 12; i++)
			follow(me, u[i]);
		start(me);

		ListView followers = loaded(drawer(FOLLOWERS, FollowersFragment.class).getView(), R.id.followerslistview, 10);
		scrollToEnd(followers);
		waitFor("the second page", () -> followers.getCount() == 11);
		assertEquals("Follow", text(row(followers, u[0]), R.id.follower_button));
		assertEquals(name(u[0]), text(row(followers, u[0]), R.id.follower_displayname));
		assertEquals("Unfollow", text(row(followers, u[10]), R.id.follower_button));

		ListView following = loaded(drawer(FOLLOWING, FollowingFragment.class).getView(), R.id.following_listview, 10);
		scrollToEnd(following);
		waitFor("the second page", () -> following.getCount() == 11);
		// u[0] is never followed by me, so it must be absent from my following list.
		assertNull(row(following, u[0]));
		assertEquals("Unfollow", text(row(following, u[1]), R.id.follower_button));
	}

	@Test
	public void suggestionsOfferOnlyUnfollowedUsersEachWithAFollowButton() throws Exception {
		int me = newUser(unique("me")), followed = newUser(unique("known")), fresh = newUser(unique("fresh"));
		follow(me, followed);
		start(me);

		View root = drawer(SUGGESTIONS, MainActivity.SuggestionChiefsFragment.class).getView();
		ListView list = (ListView) root.findViewById(R.id.suggestion_listview);
		waitFor("the suggestions", () -> list.getAdapter() != null);
		// Only the adapter's rows are searched, so null means the followed user is not in the list
		// at all.
		assertNull(row(list, followed));
		View freshRow = row(list, fresh);
		assertEquals(name(fresh), text(freshRow, R.id.sugestion_displayname));
		TextView button = (TextView) freshRow.findViewById(R.id.sugestion_button);
		assertEquals("Follow", button.getText().toString());

		button.performClick();
		settle();
		assertTrue(follows(me, fresh));
		assertEquals("Unfollow", button.getText().toString());
	}

	@Test
	public void searchFindsRecipesPagedAndPeopleAndOpensThem() throws Exception {
		String key = unique("\u0632\u0639\u062a\u0631");
		int cook = newUser(key + "cook"), me = newUser(unique("me"));
		// The cook and 9 fans carry the key in their names (10 people, one page) and 11 posts
		// carry it in their titles (10 rows, then 1 more).
		for (int i = 0; i < 9; i++)
			newUser(key + "fan" + i);
		int newest = 0;
		for (int i = 0; i < 11; i++)
			newest = newPost(cook, "Tart " + key + " " + i, "flour", "bake");
		start(me);

		SearchedPostsFragment found = search(key);
		ListView recipes = loaded(found.getView(), R.id.newsfeed_listview, 10);
		scrollToEnd(people(found, 10)); // the people tab loads no more, and leaves the recipes' page as it was
		((TabHost) found.getView().findViewById(R.id.search_tabhost)).setCurrentTab(0);
		scrollToEnd(recipes);
		waitFor("the second page", () -> recipes.getCount() == 11);
		// The people list still has 10 rows after the recipes paged, so loading recipes leaves
		// people as they were.
		ListView people = people(found, 10);
		View profile = tapOpens(row(people, cook).findViewById(R.id.follower_displayimage), UserInformationFragment.class).getView();
		assertEquals(key + "cook", text(profile, R.id.personname));

		// A new search opens a fresh results screen whose recipes list starts again at one page.
		found = search(key);
		ListView again = loaded(found.getView(), R.id.newsfeed_listview, 10);
		// Row 0 is the last post made, since results come newest first.
		again.performItemClick(null, 0, 0);
		assertEquals(newest, ((Post) opened(found, PostDetailsFragment.class).getArguments().getSerializable("post")).getPostId());
	}

	@Test
	public void editingOnesProfileSavesItOnTheServer() throws Exception {
		String mine = unique("me");
		int me = newUser(mine);
		start(me);

		// The PROFILE drawer entry opens the own profile on its details tab, so the current view
		// is the details form.
		View root = drawer(PROFILE, UserInformationFragment.class).getMyTabhost().getCurrentView();
		waitFor("the details", () -> text(root, R.id.profile_displayname).equals(mine));
		TextView edit = (TextView) root.findViewById(R.id.action_edit_profile);
		// The same view toggles: the first click enters edit mode and turns its label to Save, the
		// second saves.
		edit.performClick();
		assertEquals("Save", edit.getText().toString());
		int[] editable = { R.id.profile_displayname, R.id.profile_mobilenumber, R.id.profile_facebook, R.id.profile_twitter };
		String[] values = { "Chef Nadia", "0555123", "fb.example/nadia", "@nadia" };
		for (int i = 0; i < 4; i++) {
			assertTrue(root.findViewById(editable[i]).isEnabled());
			((EditText) root.findViewById(editable[i])).setText(values[i]);
		}
		// The user name stays locked while the other four fields open for editing.
		assertFalse(root.findViewById(R.id.profile_username).isEnabled());
		edit.performClick();
		// The save ends with a toast; waiting for its text is how the test knows the server
		// answered.
		waitFor("the answer", () -> "Profile Saved".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("Edit", edit.getText().toString());
		assertFalse(root.findViewById(R.id.profile_displayname).isEnabled());
		// Server keys in the same order as the edited fields and values above, so values[i] is
		// compared with saved[i].
		String[] saved = { "display_name", "mobile_number", "user_facebook", "user_twitter" };
		for (int i = 0; i < 4; i++)
			assertEquals(values[i], profileOf(me).getString(saved[i]));
	}

	@Test
	public void choosingTheLanguageStoresAndShowsItAndSwitchesTheDrawer() throws Exception {
		start(newUser(unique("me")));
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		View settings = tab(drawer(PROFILE, UserInformationFragment.class).getMyTabhost(), "setting");
		assertEquals("English", text(settings, R.id.selected_lan));

		String[] arabic = main.getResources().getStringArray(R.array.drawer_array_ar);
		String[] english = main.getResources().getStringArray(R.array.drawer_array_en);
		// Chooses Arabic (item 1) and then English (item 0), so the language is switched and then
		// restored within one test.
		for (int choice : new int[] { 1, 0 }) {
			settings.findViewById(R.id.action_changelanguage).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(dialog).clickOnItem(choice);
			String language = choice == 1 ? "عربي" : "English";
			// The choice is kept under the default preferences key language, and the label shows
			// the same text.
			assertEquals(language, PreferenceManager.getDefaultSharedPreferences(main).getString("language", ""));
			assertEquals(language, text(settings, R.id.selected_lan));
			assertEquals(choice == 1 ? "ar" : "en", main.getResources().getConfiguration().locale.getLanguage());
			// Drawer item 1 must come from the string array of the chosen language, so the drawer
			// is rebuilt on the switch.
			assertEquals((choice == 1 ? arabic : english)[1], drawer.getAdapter().getItem(1));
			assertFalse(dialog.isShowing());
		}
	}

	// ---- the rules the jobs rest on ----

	@Test
	public void ownProfileOpensOnTheDrawersTabWithFiveTabsAndEditAnothersHasThreeAndAFollowButton() throws Exception {
		int me = newUser(unique("selfie")), friend = newUser(unique("friend")), fresh = newUser(unique("fresh"));
		follow(me, friend);
		start(me);

		// Each of these drawer entries opens the own profile on the tab tags[i] names, always with
		// all five tabs and no follow button.
		int[] entries = { MY_RECIPES, PROFILE, I_LIKE, INVITE };
		String[] tags = { "myrecipe", "profile", "iliked", "suggestedfriend" };
		UserInformationFragment own = null;
		for (int i = 0; i < entries.length; i++) {
			own = drawer(entries[i], UserInformationFragment.class);
			assertEquals(tags[i], own.getMyTabhost().getCurrentTabTag());
			assertEquals(5, own.getMyTabhost().getTabWidget().getTabCount());
			assertEquals(View.GONE, own.getView().findViewById(R.id.userinfo_follower_button).getVisibility());
		}
		// The last entry, INVITE, leaves the suggested friends tab showing, so its list is read
		// from the current view.
		ListView suggested = (ListView) own.getMyTabhost().getCurrentView().findViewById(R.id.suggestionfriend_listview);
		waitFor("the suggested friends", () -> suggested.getAdapter() != null);
		// Suggested friends on one's own profile include people already followed, labelled
		// Unfollow, beside unfollowed ones labelled Follow.
		assertEquals("Unfollow", text(row(suggested, friend), R.id.sugestion_button));
		assertEquals("Follow", text(row(suggested, fresh), R.id.sugestion_button));
		View mine = tab(own.getMyTabhost(), "profile");
		for (int id : OWNER_ONLY)
			assertEquals(View.VISIBLE, mine.findViewById(id).getVisibility());

		ListView following = loaded(drawer(FOLLOWING, FollowingFragment.class).getView(), R.id.following_listview, 1);
		UserInformationFragment theirs = tapOpens(row(following, friend).findViewById(R.id.follower_displayimage),
				UserInformationFragment.class);
		settle();
		assertEquals(3, theirs.getMyTabhost().getTabWidget().getTabCount());
		assertEquals("Unfollow", text(theirs.getView(), R.id.userinfo_follower_button));
		View details = tab(theirs.getMyTabhost(), "profile");
		for (int id : OWNER_ONLY)
			assertEquals(View.GONE, details.findViewById(id).getVisibility());

		// Searching my own name and opening my own row must give the own profile layout, five tabs
		// and no follow button, as the drawer does.
		ListView people = people(search(name(me)), 1);
		UserInformationFragment self = tapOpens(row(people, me).findViewById(R.id.follower_displayname),
				UserInformationFragment.class);
		assertEquals(5, self.getMyTabhost().getTabWidget().getTabCount());
		assertEquals(View.GONE, self.getView().findViewById(R.id.userinfo_follower_button).getVisibility());
	}

	@Test
	public void followerAndFollowingRowButtonsFollowAndUnfollowOnTheServer() throws Exception {
		int me = newUser(unique("me")), fan = newUser(unique("fan")), idol = newUser(unique("idol"));
		follow(fan, me);
		follow(me, idol);
		start(me);

		ListView followers = loaded(drawer(FOLLOWERS, FollowersFragment.class).getView(), R.id.followerslistview, 1);
		// The first click follows the fan back and the second undoes it; the row is looked up
		// again after each change, since the list may rebuild its rows.
		for (boolean following : new boolean[] { true, false }) {
			row(followers, fan).findViewById(R.id.follower_button).performClick();
			settle();
			assertEquals(following, follows(me, fan));
			assertEquals(following ? "Unfollow" : "Follow", text(row(followers, fan), R.id.follower_button));
		}

		ListView idols = loaded(drawer(FOLLOWING, FollowingFragment.class).getView(), R.id.following_listview, 1);
		row(idols, idol).findViewById(R.id.follower_button).performClick();
		settle();
		assertFalse(follows(me, idol));
		// Unfollowing from the following list removes that row, leaving the list empty.
		assertEquals(0, idols.getCount());
	}

	@Test
	public void aSearchThatMatchesNothingGivesEmptyLists() throws Exception {
		start(newUser(unique("me")));
		SearchedPostsFragment found = search(unique("nothing"));
		// The count of 0 is still awaited with an adapter set, so an empty answer is told apart
		// from no answer yet.
		loaded(found.getView(), R.id.newsfeed_listview, 0);
		assertEquals(View.GONE, found.getView().findViewById(R.id.newsfeed_progressbar).getVisibility());
		// The people list and its progress bar share a parent, so the bar is found from the list's
		// parent.
		View people = (View) people(found, 0).getParent();
		assertEquals(View.GONE, people.findViewById(R.id.followers_progressbar).getVisibility());
	}

	@Test
	public void aUserNameAnotherUserHoldsIsRefusedOnSave() throws Exception {
		String taken = unique("taken");
		// Another user holds this name, so choosing it on save must be refused.
		newUser(taken);
		String mine = unique("me");
		int me = newUser(mine);
		start(me);

		View root = drawer(PROFILE, UserInformationFragment.class).getMyTabhost().getCurrentView();
		waitFor("the details", () -> text(root, R.id.profile_username).equals(mine));
		root.findViewById(R.id.action_edit_profile).performClick();
		((EditText) root.findViewById(R.id.profile_displayname)).setText("Someone New");
		((EditText) root.findViewById(R.id.profile_username)).setText(taken);
		root.findViewById(R.id.action_edit_profile).performClick();
		waitFor("the refusal", () -> "Username exists!".equals(ShadowToast.getTextOfLatestToast()));

		JSONObject kept = profileOf(me);
		// Neither field changed on the server: the refused user name and the display name edited
		// along with it were both kept as before.
		assertEquals(mine, kept.getString("user_name"));
		assertEquals(mine, kept.getString("display_name"));
	}
}
