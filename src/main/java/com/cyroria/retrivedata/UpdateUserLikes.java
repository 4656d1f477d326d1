/*
 * Loads a page of the posts a user has liked and appends them to the adapter of a grid view.
 * doInBackground picks the user id, turns the page number into a start offset for pages of 15,
 * posts the form and reads the posts from "feeds" then "data" in the response. onPostExecute adds
 * only posts whose id is not already in the grid, keeps the existing order without sorting, and
 * then hides the given layout whether or not the merge succeeded. A null result from an exception
 * or a null response skips the merge.
 */
package com.cyroria.retrivedata;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.cyroria.arrayadpters.ILikeArrayAdapter;
import com.cyroria.datatype.Post;
import com.cyroria.fragments.UserInformationFragment;
import com.cyroria.sufraty.R;

import java.util.ArrayList;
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

public class UpdateUserLikes extends AsyncTask<Object, Object, ArrayList<Post>> {

	private View rootView;
	/**
	 * userId 0 means the signed-in user; any other value asks for that user's likes.
	 */
	private int pageNumber, userId;
	/**
	 * Hidden once the task finishes, whatever the outcome.
	 */
	private RelativeLayout relativeLayout;
	private UserInformationFragment myFragment;

	public UpdateUserLikes(View rootView, int pageNum,
			RelativeLayout relativeLayout, UserInformationFragment profile,
			int userid) {
		this.rootView = rootView;
		this.pageNumber = pageNum;
		this.relativeLayout = relativeLayout;
		this.myFragment = profile;
		this.userId = userid;
	}

	@Override
	protected ArrayList<Post> doInBackground(Object... params) {
		ArrayList<Post> feedsPost = new ArrayList<Post>();
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(rootView.getContext());

			// 0 selects the id stored under "userid" in preferences, or -1 if none is stored;
			// every other value, negative ones included, is sent as given.
			if (userId == 0)
				nameValuePairs.add(new BasicNameValuePair("userId",
						String.valueOf(pref.getInt("userid", -1))));
			else
				nameValuePairs.add(new BasicNameValuePair("userId", userId + ""));

			nameValuePairs.add(new BasicNameValuePair("posts_per_page",
					"15"));
			nameValuePairs.add(new BasicNameValuePair("from",
					"mob"));
			nameValuePairs.add(new BasicNameValuePair("pass",
					"YOUR_API_PASS"));
			// Offset of the first post for this page: page 1 gives 0 and page 3 gives (3 - 1) * 15
			// = 30. It matches the posts_per_page value of 15 sent above.
			int count = (pageNumber - 1) * Integer
					.parseInt("15");
			nameValuePairs.add(new BasicNameValuePair("posts_strat_from", count
					+ ""));
			nameValuePairs.add(new BasicNameValuePair("action", "getlikes"));

			HttpPost httpost = new HttpPost("https://api.kitchen-feed.example/api/postapi.php");
			httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = client.execute(httpost);
			if (response != null) {

				// No "<br />" trimming is done here, so any text around the JSON makes parsing
				// throw and the task returns null.
				JSONObject responseObject = new JSONObject(EntityUtils
						.toString(response.getEntity()));
				JSONObject feedObject = responseObject.getJSONObject("feeds");
				// The posts sit one level deeper than in the feed and search responses, under
				// "feeds" and then "data".
				JSONArray dataArray = feedObject.getJSONArray("data");

				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject postObject = dataArray.getJSONObject(i);
					Post newPost = new Post();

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
					// The "since" field is not read for liked posts, so publishSince is never set
					// here.
					feedsPost.add(newPost);
				}
				return feedsPost;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after a caught exception or a null response, so onPostExecute skips the merge.
		return null;

	}

	@Override
	protected void onPostExecute(ArrayList<Post> result) {
		if (result != null) {

			try {

				GridView myLikesGridView = (GridView) rootView
						.findViewById(R.id.ilike_gridview);
				myLikesGridView.setOnScrollListener(myFragment);
				ILikeArrayAdapter adapter = (ILikeArrayAdapter) myLikesGridView
						.getAdapter();
				ArrayList<Post> postList = (ArrayList<Post>) adapter.getListData();

				// Unseen posts are appended in server order after the ones already shown; there is
				// no sort here.
				for (int i = 0; i < result.size(); i++) {
					if (!isContainsObject(postList, result.get(i)))
						postList.add(result.get(i));
				}
				adapter.setListData(postList);
				adapter.notifyDataSetChanged();

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		// A separate try so the layout is hidden even when the result is null or the merge threw.
		try {
			relativeLayout.setVisibility(View.GONE);
		} catch (Exception ex) {
		}

	}

	/**
	 * Matches on post id alone and returns true on the first hit.
	 */
	private boolean isContainsObject(ArrayList<Post> result, Post post) {
		for (int i = 0; i < result.size(); i++) {
			if (result.get(i).getPostId() == post.getPostId())
				return true;
		}
		return false;
	}
}
