/*
 * Signs users in on MainActivity and drives the news feed, the post details screen and their
 * dialogs. Posts, likes and comments are created through the server API beforehand, and results
 * are checked back on the server. The screen helpers wait on the UI instead of sleeping: row
 * scrolls a post into view, open taps it and waits until the details progress bar is gone, and
 * texts builds every list row fresh through its adapter. The first tests cover one user-facing job
 * each; the later ones cover the rules those jobs rest on, such as paging, like counts and the
 * owner's completion bar.
 */
package com.cyroria.fragments;

import static com.cyroria.sufraty.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyroria.Utilities.SQLiteClass;
import com.cyroria.arrayadpters.NewsFeedAdapter;
import com.cyroria.datatype.Post;
import com.cyroria.datatype.Users;
import com.cyroria.sufraty.MainActivity;
import com.cyroria.sufraty.R;
import com.cyroria.viewclasses.LikesDialog;
import com.cyroria.viewclasses.PostEditDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The news feed and a post, signed in on MainActivity, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	/**
	 * The activity from the latest start(); a test may call start twice to switch users.
	 */
	private MainActivity main;

	// ---- one test per job ----

	@Test
	public void theFeedShowsAuthorTitleAgeLikesAndLikeStateAndCachesThePosts() throws Exception {
		int author = user("Chef Amal"), me = user("Reader");
		int liked = newPost(author, "Lentil soup", "lentils", "simmer");
		int plain = newPost(author, "Flatbread", "flour", "bake");
		// Two likes, one of them the reader's, so the row shows "2 Likes" and the remove icon for
		// a post the reader already likes.
		like(liked, me);
		like(liked, user("Fan"));
		start(me);

		View r = row(liked);
		assertEquals("Chef Amal", text(r, R.id.displayname));
		assertEquals("Lentil soup", text(r, R.id.posttitle));
		// The posts are created just before, so their age reads "just now".
		assertEquals("just now", text(r, R.id.timecount));
		assertEquals("2 Likes", text(r, R.id.numberoflikes));
		assertEquals(R.drawable.ic_rating_remove, icon(r));
		r = row(plain);
		assertEquals("0 Likes", text(r, R.id.numberoflikes));
		assertEquals(R.drawable.ic_rating_add, icon(r));

		// The feed stores each post it shows in SQLiteClass with its like count and like state;
		// the offline test reads this cache later.
		SQLiteClass db = new SQLiteClass(main).open();
		Post cached = db.getThePost(liked);
		db.close();
		assertEquals("Lentil soup 2 yes", cached.getPostTitle() + " " + cached.getLikesNumber() + " " + cached.getUserIsLikeIt());
	}

	@Test
	public void scrollingToTheEndMergesTheNextPageNewestFirstAndRefreshReloads() throws Exception {
		int me = user("Pager");
		int[] mine = posts(me, 12);
		start(me);
		// Page 1 holds 10 posts, newest first: mine[11] is on top, and mine[1], the 11th newest,
		// is not loaded yet.
		waitFor("page 1", () -> position(mine[11]) == 0 && feed().getCount() == 10);
		assertEquals(-1, position(mine[1]));

		// two newer posts shift page 2 on the server, so it repeats three rows already shown
		int[] later = posts(me, 2);
		scrollToTheEnd();
		waitFor("page 2", () -> position(mine[0]) >= 0);
		// After the merge every one of the 12 posts is listed once in descending id order; the two
		// later posts stay out until a reload.
		List<Integer> ids = ids();
		for (int id : mine)
			assertTrue(ids.contains(id));
		assertFalse(ids.contains(later[0]));
		List<Integer> newestFirst = new ArrayList<>(new TreeSet<>(ids).descendingSet()); // no duplicates either
		assertEquals(newestFirst, ids);

		// Refresh replaces the list with a fresh first page, so the two later posts lead and the
		// count is back to 10.
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		waitFor("the reload", () -> position(later[1]) == 0 && position(later[0]) == 1);
		assertEquals(10, feed().getCount());
	}

	@Test
	public void offlineTheFeedAndAPostWithItsCommentsComeFromTheCache() throws Exception {
		int author = user("Chef Offline"), me = user("Reader");
		int id = newPost(author, "Cached stew", "beans", "stew slowly");
		comment(id, me, "Lovely stew");
		start(me);
		for (int reads = 0; reads < 2; reads++) { // read twice, its comment is still cached once
			open(id);
			back();
		}
		api("action", "deletepost", "postID", id + "", "userID", author + ""); // now only the cache has it
		// Going offline only after the delete lets the delete still reach the server.
		offline();

		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
		// Drawer entry 0 shows a new NewsFeedFragment, which without a network lists the cached
		// posts.
		View r = row(id);
		assertEquals("Cached stew", text(r, R.id.posttitle));
		assertEquals("Chef Offline", text(r, R.id.displayname));
		feed().performItemClick(r, position(id), 0);
		View d = screen(PostDetailsFragment.class);
		assertEquals("Cached stew", text(d, R.id.posttitle));
		// The comment shows once even though the post was opened twice.
		assertEquals(List.of("Lovely stew"), commentsShown(d));
	}

	@Test
	public void tappingARowOpensThePostWithItsRecipeCommentsAndTheOwnersCompletionBar() throws Exception {
		int me = user("Owner Cook"), friend = user("Friend Noor");
		int id = newPost(me, "Stuffed peppers", "peppers, rice", "fill and bake");
		comment(id, friend, "Looks great");
		start(me);

		View d = open(id);
		assertEquals("Stuffed peppers", text(d, R.id.posttitle));
		assertEquals("Owner Cook", text(d, R.id.displayname));
		assertEquals("just now", text(d, R.id.timecount));
		assertEquals("peppers, rice", text(d, R.id.ingredients_details));
		assertEquals("fill and bake", text(d, R.id.details_descriptions));
		// Both sections show because the post has both ingredients and preparation.
		assertTrue(d.findViewById(R.id.details_descriptions).isShown());
		assertTrue(d.findViewById(R.id.ingredients_details).isShown());
		assertEquals(List.of("Looks great"), commentsShown(d));
		assertEquals(List.of("Friend Noor"), texts(d, R.id.comments_listView, R.id.comment_displayname));
		// The viewer owns the post, so the completion bar shows; with ingredients, preparation and
		// the category set at creation it reads 100%.
		assertTrue(d.findViewById(R.id.myTextProgress).isShown());
		assertEquals("100%", text(d, R.id.myTextProgress));
		ImageView photo = (ImageView) d.findViewById(R.id.postimage);
		// The photo loads asynchronously; the wait ends once the ImageView holds a BitmapDrawable.
		waitFor("the photo", () -> photo.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void likingAndUnlikingFromARowAndFromTheDetailsChangesCountIconAndServer() throws Exception {
		int id = newPost(user("Chef"), "Falafel", "chickpeas", "fry");
		start(user("Liker"));
		// The same toggle is checked first on a feed row and then on the details screen.
		likeAndUnlike(row(id), id);
		likeAndUnlike(open(id), id);
	}

	private void likeAndUnlike(View screen, int postId) {
		for (String count : new String[] { "1", "0" }) {
			screen.findViewById(R.id.action_rate).performClick();
			// Count and icon change at once on the tap, while the server follows later, so only
			// the server check waits.
			assertEquals(count + " Likes", text(screen, R.id.numberoflikes));
			assertEquals(count.equals("1") ? R.drawable.ic_rating_remove : R.drawable.ic_rating_add, icon(screen));
			waitFor("the server's count " + count, () -> count.equals(onServer(postId).optString("postLikesNumber")));
		}
	}

	@Test
	public void tappingTheCountListsWhoLikedAndTappingOneOpensTheirProfile() throws Exception {
		int fan = user("Fan Lina");
		int id = newPost(user("Chef"), "Basbousa", "semolina", "bake");
		like(id, fan);
		like(id, user("Fan Omar"));
		start(user("Reader"));

		row(id).findViewById(R.id.numberoflikes).performClick();
		waitFor("the likes dialog", () -> LikesDialog.getCurrentDialog().isShowing());
		Dialog dialog = LikesDialog.getCurrentDialog();
		ListView likers = (ListView) dialog.findViewById(R.id.likes_list);
		// The likers are listed newest first: Fan Omar liked last.
		assertEquals(List.of("Fan Omar", "Fan Lina"), texts(likers, 0, R.id.likesuser_displayname));
		// getView builds a fresh row for index 1 and clicks its name, so the row need not be on
		// screen.
		likers.getAdapter().getView(1, null, likers).findViewById(R.id.likesuser_displayname).performClick();

		// The tap closes the dialog and opens UserInformationFragment on a Users built from likes
		// entry 1, whose thumbnail link is "-1".
		assertFalse(dialog.isShowing());
		screen(UserInformationFragment.class);
		Users shownUser = (Users) shown().getArguments().getSerializable("id");
		assertEquals(fan, shownUser.getUserID());
		assertEquals(api("action", "getLikesList", "postID", id + "").getJSONArray("likes").getJSONObject(1)
				.getString("userName"), shownUser.getUserName());
		assertEquals("-1", shownUser.getUserThumbImageLink());
		assertEquals("Fan Lina", text(shown().getView(), R.id.personname));
	}

	@Test
	public void theSendIconStoresTheCommentAndTheListShowsIt() throws Exception {
		int me = user("Commenter Sami");
		int id = newPost(user("Chef"), "Hummus", "chickpeas", "blend");
		start(me);

		View d = open(id);
		EditText box = (EditText) d.findViewById(R.id.addcomment);
		box.setText("So creamy!");
		tap(box, box.getWidth() - 2);
		// The box is cleared at once, before the comment comes back from the server.
		assertEquals("", box.getText().toString());
		waitFor("the new comment", () -> commentsShown(d).size() == 1);
		assertEquals(List.of("So creamy!"), commentsShown(d));
		assertEquals(List.of("Commenter Sami"), texts(d, R.id.comments_listView, R.id.comment_displayname));
		JSONArray stored = comments(id);
		assertEquals(1, stored.length());
		// The server stores the comment's text together with the author's id.
		assertEquals("So creamy! " + me, stored.getJSONObject(0).getString("commentBoday") + " "
				+ stored.getJSONObject(0).getInt("autherID"));
	}

	@Test
	public void theOwnersMenuEditsSharesAndDeletesThePost() throws Exception {
		int me = user("Owner");
		int id = newPost(me, "Kofta", "minced meat", "grill");
		start(me);
		View d = open(id);

		AlertDialog menu = menu(d);
		// The owner's overflow menu lists Delete, Share and Edit, so the clicks below use indexes
		// 0, 1 and 2.
		assertEquals(List.of("Delete", "Share", "Edit"), texts(menu.getListView(), 0, R.id.overflow_text));
		shadowOf(menu).clickOnItem(2);
		Dialog edit = PostEditDialog.getCurrentDialog();
		assertTrue(edit.isShowing());
		EditText ingredients = (EditText) edit.findViewById(R.id.post_ingredients);
		EditText preparation = (EditText) edit.findViewById(R.id.post_description);
		Spinner category = (Spinner) edit.findViewById(R.id.post_spinner);
		assertEquals("minced meat", ingredients.getText().toString());
		assertEquals("grill", preparation.getText().toString());
		assertEquals(2, category.getSelectedItemPosition()); // category 8
		ingredients.setText("lamb, onion");
		preparation.setText("grill slowly");
		category.setSelection(4); // category 10
		edit.findViewById(R.id.action_save_post).performClick();
		// Saving closes the dialog at once; the server update arrives later.
		assertFalse(edit.isShowing());
		waitFor("the edit on the server", () -> "lamb, onion".equals(onServer(id).optString("post_ingredients")));
		assertEquals("grill slowly", onServer(id).getString("post_preparation"));
		assertEquals(10, onServer(id).getInt("post_cat"));

		shadowOf(menu(d)).clickOnItem(1);
		// Share starts a chooser whose EXTRA_INTENT is an ACTION_SEND with the title as subject
		// and the post's link as text.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " Kofta http://www.recipes.example/?p=" + id, share.getAction() + " "
				+ share.getStringExtra(Intent.EXTRA_SUBJECT) + " " + share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(menu(d)).clickOnItem(0);
		// Delete returns to the feed; the post is marked -1 on the server and missing from the
		// reloaded list.
		waitFor("the feed again", () -> shown() instanceof NewsFeedFragment && feed().getAdapter() != null);
		assertEquals(-1, onServer(id).getInt("status")); // DeletePost ran before the feed's reload
		assertEquals(-1, position(id));
	}

	@Test
	public void theAuthorsNameAndPictureOpenTheAuthorsProfile() throws Exception {
		int author = user("Chef Karim");
		int id = newPost(author, "Molokhia", "greens", "cook");
		start(user("Reader"));

		open(id);
		for (int tap : new int[] { R.id.displayname, R.id.userthumb }) {
			// The name and the thumbnail both open the author's profile, which for another user
			// shows the follow button.
			shown().getView().findViewById(tap).performClick();
			screen(UserInformationFragment.class);
			assertEquals(author, ((Users) shown().getArguments().getSerializable("id")).getUserID());
			assertEquals("Chef Karim", text(shown().getView(), R.id.personname));
			assertTrue(shown().getView().findViewById(R.id.userinfo_follower_button).isShown());
			main.getFragmentManager().popBackStack(); // Back (Robolectric's onBackPressed only finishes)
			screen(PostDetailsFragment.class);
		}
	}

	// ---- the rules the jobs rest on ----

	@Test
	public void likeCountsStartFromTheServersNumberAndARedrawnRowKeepsTheNewState() throws Exception {
		int id = newPost(user("Chef"), "Ful medames", "beans", "simmer");
		like(id, user("Fan A"));
		like(id, user("Fan B"));
		start(user("Liker"));

		row(id).findViewById(R.id.action_rate).performClick();
		// Asking the adapter for a new view shows the like is kept in the row's Post and not only
		// in the old view: 2 server likes + 1 gives 3.
		View redrawn = feed().getAdapter().getView(position(id), null, feed());
		assertEquals("3 Likes", text(redrawn, R.id.numberoflikes));
		assertEquals(R.drawable.ic_rating_remove, icon(redrawn));
		redrawn.findViewById(R.id.action_rate).performClick();
		assertEquals("2 Likes", text(redrawn, R.id.numberoflikes));
		assertEquals(R.drawable.ic_rating_add, icon(redrawn));

		View d = open(id); // fetched after the like and the unlike were sent
		assertEquals("2 Likes", text(d, R.id.numberoflikes));
		d.findViewById(R.id.action_rate).performClick();
		assertEquals("3 Likes", text(d, R.id.numberoflikes));
		waitFor("the like on the server", () -> "3".equals(onServer(id).optString("postLikesNumber")));
	}

	@Test
	public void anAdvertisementRowIsAViewEvenWithNoneToRecycle() {
		Post ad = new Post();
		ad.setPostType("adv");
		List<Post> posts = new ArrayList<Post>();
		posts.add(ad);
		// An advertisement post has no recipe fields set, yet getView with no view to recycle must
		// still return one.
		assertNotNull(new NewsFeedAdapter(app(), R.id.action_login, posts).getView(0, null, new ListView(app())));
	}

	@Test
	public void aCommentOfOneCharacterOrNoneIsRefusedAndOnlyTheSendIconSends() throws Exception {
		int id = newPost(user("Chef"), "Mahshi", "vine leaves", "roll");
		start(user("Commenter"));
		View d = open(id);
		EditText box = (EditText) d.findViewById(R.id.addcomment);

		box.setText("Good");
		// A release at x 1, away from the send icon, neither sends nor warns, and the text stays.
		tap(box, 1);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("Good", box.getText().toString());
		for (String tooShort : new String[] { "a", "" }) {
			box.setText(tooShort);
			tap(box, box.getWidth() - 2);
			// One character and empty text are both refused with a toast; the text stays and the
			// progress bar never shows, so no request started.
			assertEquals("Comment connet be empty", ShadowToast.getTextOfLatestToast());
			assertEquals(tooShort, box.getText().toString());
			assertEquals(View.GONE, d.findViewById(R.id.details_progressbar).getVisibility());
			// Clearing the last toast makes the next round check its own toast.
			ShadowToast.reset();
		}

		// sent after the refusals, so anything they had sent would be on the server before it
		box.setText("ok");
		tap(box, box.getWidth() - 2);
		waitFor("the comment", () -> commentsShown(d).size() > 0);
		assertEquals(List.of("ok"), commentsShown(d));
		assertEquals(1, comments(id).length());
	}

	@Test
	public void pagingWaitsForTheEndOfTheListAndStartsOverAfterARefresh() throws Exception {
		int me = user("Pager");
		int[] mine = posts(me, 11);
		start(me);
		waitFor("page 1", () -> position(mine[10]) == 0 && feed().getCount() == 10);

		ListView list = feed();
		// A scroll that stops in the middle must not load a page, so the update progress stays
		// gone.
		list.setSelection(5);
		waitFor("the middle", () -> list.getLastVisiblePosition() < list.getCount() - 1);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(View.GONE, main.findViewById(R.id.updatenewfeedprogress).getVisibility());

		scrollToTheEnd();
		waitFor("page 2", () -> position(mine[0]) >= 0);
		// After refresh the adapter is a new one holding only page 1, so mine[0], the 11th post,
		// is gone until paging starts over.
		Object paged = feed().getAdapter();
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		waitFor("the reload", () -> feed().getAdapter() != paged && feed().getAdapter() != null);
		assertEquals(-1, position(mine[0]));
		scrollToTheEnd();
		waitFor("page 2 again", () -> position(mine[0]) >= 0);
	}

	@Test
	public void theCompletionBarIsFortyPlusTwentyPerFilledPartAndOnlyTheOwnerSeesItAndTheFullMenu() throws Exception {
		int me = user("Owner");
		int bare = newPost(me, "Bare", "x", "");
		int ingredients = newPost(me, "Rice dish", "rice", "");
		int preparation = newPost(me, "Boiled", "", "boil");
		// Category 0 is set on Bare and Boiled, so only Rice dish keeps the category it was
		// created with.
		for (int id : new int[] { bare, preparation })
			api("action", "editpost", "postID", id + "", "catagory", "0");
		start(me);
		// Bare reads 40, since its ingredients "x" do not count. Rice dish reads 40 + 20 for
		// ingredients + 20 for category = 80. Boiled reads 40 + 20 for preparation = 60.
		assertEquals("40%", completion(bare));
		assertEquals("80%", completion(ingredients));
		assertEquals("60%", completion(preparation));

		// A second start as another user; this reader sees neither the bar nor its text.
		start(user("Reader"));
		View d = open(ingredients);
		assertFalse(d.findViewById(R.id.post_progress_bar).isShown());
		assertFalse(d.findViewById(R.id.myTextProgress).isShown());
		AlertDialog menu = menu(d);
		// A non-owner's menu has only Share, and using it leaves the post live on the server
		// (status 1).
		assertEquals(List.of("Share"), texts(menu.getListView(), 0, R.id.overflow_text));
		shadowOf(menu).clickOnItem(0);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
		assertEquals(1, onServer(ingredients).getInt("status"));
	}

	/** Opens the owner's post and reads its completion, checking the sections shown. */
	private String completion(int postId) {
		View d = open(postId);
		String shown = text(d, R.id.myTextProgress);
		assertTrue(d.findViewById(R.id.post_progress_bar).isShown());
		// The text must match the bar's progress value.
		assertEquals(shown, ((ProgressBar) d.findViewById(R.id.post_progress_bar)).getProgress() + "%");
		// For these posts the ingredients section shows only in the 80% case and the preparation
		// section only in the 60% case, so empty sections are hidden.
		assertEquals(shown.equals("80%"), d.findViewById(R.id.ingredients_details).isShown());
		assertEquals(shown.equals("60%"), d.findViewById(R.id.details_descriptions).isShown());
		back();
		return shown;
	}

	// ---- fixtures and the server ----

	/** A user with this display name; ids 1, 2 and 6 may edit every post, so they are passed over. */
	private static int user(String display) throws Exception {
		while (true) {
			String name = unique("cook");
			int id = new JSONObject(post("/api/accountsapi.php", "action", "NewUserWithMail", "username", name,
					"password", "secret123", "email", name + "@mail.example", "display_name", display)).getInt("UserID");
			// Each try creates an account, so a skipped id stays behind as an unused account.
			if (id != 1 && id != 2 && id != 6)
				return id;
		}
	}

	private static int[] posts(int userId, int n) throws Exception {
		int[] ids = new int[n];
		// Posts are created in order, so their ids ascend: ids[n-1] is the newest and leads the
		// feed.
		for (int i = 0; i < n; i++)
			ids[i] = newPost(userId, "Dish " + i, "", "");
		return ids;
	}

	private static void like(int postId, int userId) throws Exception {
		api("action", "addLike", "postID", postId + "", "userID", userId + "");
	}

	private static void comment(int postId, int userId, String text) throws Exception {
		api("action", "addComment", "postID", postId + "", "userID", userId + "", "comment", text);
	}

	private static JSONArray comments(int postId) throws Exception {
		return api("action", "getCommentsList", "postID", postId + "").getJSONArray("CommnetsArray");
	}

	private static JSONObject onServer(int postId) {
		try {
			// Wraps checked exceptions so this can be called inside waitFor conditions.
			return api("action", "getPostDetails", "postID", postId + "");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---- the screens ----

	private void start(int userId) {
		signIn(userId, "Me");
		// Building a new activity after signIn lets the feed load as the new user.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private Fragment shown() {
		return main.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	private ListView feed() {
		return (ListView) main.findViewById(R.id.newsfeed_listview);
	}

	/** The ids of the posts the feed lists, in its order. */
	private List<Integer> ids() {
		List<Integer> ids = new ArrayList<>();
		// The feed and its adapter are checked on every round, because waits poll this before the
		// feed exists; the result is then an empty list.
		for (int i = 0; feed() != null && feed().getAdapter() != null && i < feed().getCount(); i++)
			ids.add(((Post) feed().getAdapter().getItem(i)).getPostId());
		return ids;
	}

	private int position(int postId) {
		// Gives -1 when the post is not listed, which the tests use to assert absence.
		return ids().indexOf(postId);
	}

	/** Scrolls the feed to the post and returns the row the list shows for it. */
	private View row(int postId) {
		waitFor("post " + postId + " in the feed", () -> position(postId) >= 0);
		ListView list = feed();
		int at = position(postId);
		list.setSelection(at);
		waitFor("its row", () -> at >= list.getFirstVisiblePosition() && at <= list.getLastVisiblePosition());
		// getChildAt needs an index relative to the first visible row: position 12 with row 9
		// first visible is child 3.
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	/** Taps the post's row and waits for its details and comments. */
	private View open(int postId) {
		View r = row(postId);
		// Goes through the list's item click listener, as a tap would.
		feed().performItemClick(r, position(postId), 0);
		// The details have finished loading once the fragment's progress bar is GONE.
		waitFor("the details", () -> shown() instanceof PostDetailsFragment && shown().getView() != null
				&& shown().getView().findViewById(R.id.details_progressbar).getVisibility() == View.GONE);
		return shown().getView();
	}

	private void back() {
		// Popping the back stack leaves the details, and the wait ends when the feed is shown
		// again.
		main.getFragmentManager().popBackStack();
		screen(NewsFeedFragment.class);
	}

	private View screen(Class<? extends Fragment> type) {
		waitFor(type.getSimpleName(), () -> type.isInstance(shown()) && shown().getView() != null);
		return shown().getView();
	}

	private void scrollToTheEnd() {
		ListView list = feed();
		// Once the last row is visible, the idle scroll state is sent to the listener by hand; the
		// feed loads its next page on that event.
		list.setSelection(list.getCount() - 1);
		waitFor("the end", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private AlertDialog menu(View details) {
		// The details screen's action_share button opens the overflow menu as an AlertDialog.
		details.findViewById(R.id.action_share).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A touch released at x on the comment box; its send icon is at the right end. */
	private static void tap(EditText box, float x) {
		// Only ACTION_UP is sent, at mid-height; the x position decides whether the release falls
		// on the send icon.
		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, box.getHeight() / 2f, 0));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int icon(View root) {
		// The drawable resource the like icon was made from: ic_rating_add when not liked,
		// ic_rating_remove when liked.
		return shadowOf(((ImageView) root.findViewById(R.id.action_rate)).getDrawable()).getCreatedFromResId();
	}

	private static List<String> commentsShown(View details) {
		return texts(details, R.id.comments_listView, R.id.comments_content);
	}

	/** The text of one view in every row of a list (the list itself when listId is 0). */
	private static List<String> texts(View root, int listId, int textId) {
		ListView list = (ListView) (listId == 0 ? root : root.findViewById(listId));
		List<String> all = new ArrayList<>();
		// Each row is built with getView(i, null, list) for every adapter item, so items off
		// screen are included.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			all.add(text(list.getAdapter().getView(i, null, list), textId));
		return all;
	}
}
