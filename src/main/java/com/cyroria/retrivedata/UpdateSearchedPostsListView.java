/*
 * Runs a search for posts matching a key in the background and merges each page of results into
 * the list view's adapter. The request matches the news feed one, with "get_posts_key" as the
 * action, an extra "key" field and UTF-8 form encoding, and the same "<br />" trimming and JSON to
 * Post mapping. onPostExecute adds only unseen post ids, sorts by id with larger ids first and
 * notifies the adapter. The progress view is hidden after a successful merge, or directly when the
 * result is null. Any exception while updating the views is caught and ignored.
 */
package com.cyroria.retrivedata;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.cyroria.arrayadpters.NewsFeedAdapter;
import com.cyroria.datatype.Post;
import com.cyroria.fragments.SearchedPostsFragment;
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

public class UpdateSearchedPostsListView extends
		AsyncTask<Object, Object, ArrayList<Post>> {

	/**
	 * Sent as "paged"; each page asks for 10 matching posts.
	 */
	private int pageNumber;
	private View rootView;
	private SearchedPostsFragment myFragment;
	/**
	 * Sent unchanged as the "key" form value.
	 */
	private String searchKey;

	public UpdateSearchedPostsListView(int pageNumber, View rootView,
			SearchedPostsFragment myFragment, String searchkey) {
		this.pageNumber = pageNumber;
		this.rootView = rootView;
		this.myFragment = myFragment;
		this.searchKey = searchkey;
	}

	@Override
	protected ArrayList<Post> doInBackground(Object... params) {
		ArrayList<Post> feedsPost = new ArrayList<Post>();
		try {
			DefaultHttpClient client = new DefaultHttpClient();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// Falls back to -1 as the user id when none is stored in the default preferences.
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
			nameValuePairs.add(new BasicNameValuePair("action",
					"get_posts_key"));
			nameValuePairs.add(new BasicNameValuePair("key", searchKey));

			HttpPost httpost = new HttpPost("https://api.kitchen-feed.example/api/postapi.php");
			// Passing "UTF-8" encodes search keys outside ASCII as UTF-8 bytes, not in the
			// library's default charset.
			httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse response = client.execute(httpost);
			if (response != null) {
				String s = EntityUtils.toString(response.getEntity());
				// Drops everything from the first "<br />" through the end of the last one. For
				// "<br />x<br />{...}" the text becomes "{...}".
				int index = s.indexOf("<br />");

				String temp = "";
				if (index != -1) {
					int lastIndex = s.lastIndexOf("<br />")
							+ "<br />".length();

					temp += s.substring(0, index);
					temp += s.substring(lastIndex, s.length());
					s = temp;
				}
				// A body that is not a JSON object with a "posts" array throws here, and the catch
				// returns null.
				JSONObject responseObject = new JSONObject(s);
				JSONArray dataArray = responseObject.getJSONArray("posts");
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject postObject = dataArray.getJSONObject(i);
					Post newPost = new Post();

					// A missing or mistyped field in any entry throws and discards the whole page,
					// not just that entry.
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

				}
				// No matches gives an empty list, which leaves the adapter's data unchanged apart
				// from the re-sort.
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
			if (result != null) {
				final ListView newFeedsListView = (ListView) rootView
						.findViewById(R.id.newsfeed_listview);
				// Re-registers the fragment for scroll events each time a page arrives.
				newFeedsListView.setOnScrollListener(myFragment);
				NewsFeedAdapter adapter = (NewsFeedAdapter) newFeedsListView
						.getAdapter();

				// The cast assumes the adapter's data is an ArrayList; anything else throws and is
				// swallowed by the empty catch.
				ArrayList<Post> postList = (ArrayList<Post>) adapter.getListData();

				// Dedupes by post id, so posts that show up on two result pages are added once.
				for (int i = 0; i < result.size(); i++) {
					if (!isContainsObject(postList, result.get(i)))
						postList.add(result.get(i));
				}
				// Larger ids come first: 12, 40, 7 becomes 40, 12, 7.
				Collections.sort(postList, new CustomComparator());
				adapter.setListData(postList);
				adapter.notifyDataSetChanged();
				// Any exception thrown earlier in this block skips hiding the spinner.
				myFragment.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						rootView.findViewById(R.id.updatenewfeedprogress)
								.setVisibility(View.GONE);
					}
				});

			} else {
				// Already on the UI thread, so the progress view is hidden directly; a failed or
				// empty request still stops the spinner.
				rootView.findViewById(R.id.updatenewfeedprogress).setVisibility(View.GONE);
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Returns true when any listed post has the same id as the given one.
	 */
	private boolean isContainsObject(ArrayList<Post> result, Post post) {
		for (int i = 0; i < result.size(); i++) {
			if (result.get(i).getPostId() == post.getPostId())
				return true;
		}
		return false;
	}

	/**
	 * Returns 1 when the first id is smaller, so a post with id 7 sorts after one with id 40.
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
