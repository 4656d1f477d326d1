/*
 * Fetches one page of the news feed off the UI thread and merges it into the adapter of the feed
 * list view. doInBackground sends a form POST with the stored user id, the page number and a page
 * size of 10, trims stray "<br />" text around the JSON, and turns each entry of the "posts" array
 * into a Post. onPostExecute hides the progress view, appends only posts whose id is not already
 * listed, sorts by id with larger ids first and notifies the adapter. A null result, from any
 * exception or a null response, leaves the list as it was. The list view must already have a
 * NewsFeedAdapter when the task finishes.
 */
package com.cyroria.retrivedata;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.cyroria.arrayadpters.NewsFeedAdapter;
import com.cyroria.datatype.Post;
import com.cyroria.fragments.NewsFeedFragment;
import com.cyroria.sufraty.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateNewFeedsListView extends AsyncTask<Object, Object, ArrayList<Post>> {

	/**
	 * Sent as the "paged" form value, so the server picks which block of 10 posts to return.
	 */
	private int pageNumber;
	/**
	 * Used for the preferences context in the background step and to find the list and progress
	 * views afterwards.
	 */
	private View rootView;
	private NewsFeedFragment myFragment;

	public UpdateNewFeedsListView(int pageNumber, View rootView,
			NewsFeedFragment myFragment) {
		this.pageNumber = pageNumber;
		this.rootView = rootView;
		this.myFragment = myFragment;
	}

	@Override
	
	protected ArrayList<Post> doInBackground(Object... params) {
		ArrayList<Post> feedsPost = new ArrayList<Post>();
		try {
			DefaultHttpClient client = new DefaultHttpClient();

			// The capacity of 2 is only a starting size; the list grows to hold all six pairs
			// added below.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// If no "userid" has been stored, -1 is sent as the user id.
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(rootView.getContext());

			nameValuePairs.add(new BasicNameValuePair("user_id", String
					.valueOf(pref.getInt("userid", -1))));
			nameValuePairs.add(new BasicNameValuePair("paged", pageNumber + ""));
			nameValuePairs.add(new BasicNameValuePair("posts_per_page",
					"10"));
			nameValuePairs.add(new BasicNameValuePair("from",
					"mob"));
			nameValuePairs.add(new BasicNameValuePair("pass",
					"YOUR_API_PASS"));
			nameValuePairs
					.add(new BasicNameValuePair("action", "get_posts"));

			HttpPost httpost = new HttpPost("https://api.kitchen-feed.example/api/postapi.php");
			httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = client.execute(httpost);
			if (response != null) {
				String s = EntityUtils.toString(response.getEntity());
				// Keeps the text before the first "<br />" and after the end of the last one, and
				// drops everything in between. For "<br />warn<br />{...}", index is 0 and
				// lastIndex is 10 + 6 = 16, so only "{...}" remains.
				int index = s.indexOf("<br />");

				String temp = "";
				if (index != -1) {
					int lastIndex = s.lastIndexOf("<br />")
							+ "<br />".length();

					temp += s.substring(0, index);
					temp += s.substring(lastIndex, s.length());
					s = temp;
				}
				// Throws if the trimmed text is not a JSON object or has no "posts" array; the
				// catch then returns null for the whole page.
				JSONObject responseObject = new JSONObject(s);
				JSONArray dataArray = responseObject.getJSONArray("posts");
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject postObject = dataArray.getJSONObject(i);
					Post newPost = new Post();

					// getInt and getString throw on a missing or mistyped key, so one bad entry
					// discards the whole page rather than just that post.
					newPost.setPostId(postObject.getInt("ID"));
					newPost.setUserId(postObject.getInt("UserID"));
					newPost.setUserName(postObject.getString("UserName"));
					newPost
							.setDisplayName(postObject.getString("DisplayName"));
					newPost.setPostDate(postObject.getString("post_date"));
					newPost.setPostDateGmt(postObject
							.getString("post_date_gmt"));
					newPost
							.setPostTitle(postObject.getString("post_title"));
					newPost.setPostImageSrc(postObject
							.getString("post_imgsrc"));
					newPost.setPostImageThumb(postObject
							.getString("post_imgsrc_thumb"));
					newPost.setLikesNumber(postObject
							.getString("likes_number"));
					newPost.setCommentsNumber(postObject
							.getInt("comments_number"));
					newPost.setShareNumber(postObject.getInt("share_number"));
					newPost.setUserThumbImageLink(postObject
							.getString("UserThumbImageLink"));

					newPost.setUserIsLike(postObject.getInt("userislike"));
					newPost.setUserIsLikeIt(postObject
							.getString("userisliket"));
					newPost.setPublishSince(postObject.getString("since"));
					feedsPost.add(newPost);
					// ad slot every third post; the ad post is built but not added to the list
					if( i % 3 == 0){
						Post advpost = new Post();
						advpost.setPostUrl("https://api.kitchen-feed.example/api/box.php");
						advpost.setPostType("adv");
						
					}

				}
				// An empty "posts" array gives an empty list, which still runs the merge and sort
				// but adds nothing.
				return feedsPost;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		// Reached only when execute returned a null response.
		return null;

	}

	@Override
	protected void onPostExecute(ArrayList<Post> result) {
		try {

			// onPostExecute already runs on the UI thread, so runOnUiThread runs the Runnable at
			// once. If the fragment is detached, getActivity() is null and the exception skips the
			// merge below as well.
			myFragment.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					rootView.findViewById(R.id.updatenewfeedprogress)
							.setVisibility(View.GONE);
				}
			});

			if (result != null) {
				final ListView newFeedsListView = (ListView) rootView
						.findViewById(R.id.newsfeed_listview);
				// Set again on each page so the fragment keeps receiving the list's scroll events.
				newFeedsListView.setOnScrollListener(myFragment);
				NewsFeedAdapter adapter = (NewsFeedAdapter) newFeedsListView
						.getAdapter();

				ArrayList<Post> postList = (ArrayList<Post>) adapter.getListData();

				// Skips any post whose id is already listed. If the list holds ids 30 and 29 and
				// the page brings 29 and 28, only 28 is added.
				for (int i = 0; i < result.size(); i++) {
					if (!isContainsObject(postList, result.get(i)))
						postList.add(result.get(i));
				}
				// Continuing the example, 30, 29, 28 stays in that order, and a later page
				// bringing 31 moves it to the front.
				Collections.sort(postList, new CustomComparator());
				adapter.setListData(postList);
				adapter.notifyDataSetChanged();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Linear scan that returns true as soon as any entry has the same post id; content is not
	 * compared.
	 */
	private boolean isContainsObject(ArrayList<Post> result, Post post) {
		for (int i = 0; i < result.size(); i++) {
			if (result.get(i).getPostId() == post.getPostId())
				return true;
		}
		return false;
	}

	/**
	 * Orders posts by id from largest to smallest: compare with ids 5 and 9 returns 1, so the post
	 * with id 5 sorts after the one with id 9.
	 */
	public class CustomComparator implements Comparator<Post> {
		public int compare(Post o1, Post o2) {
			if (o1.getPostId() < o2.getPostId()) {
				return 1;
			} else if (o1.getPostId() > o2.getPostId()) {
				return -1;
			} else if (o1.getPostId() == o2.getPostId()) {
				return 0;
			}
			return 0;
		}
	}

}
