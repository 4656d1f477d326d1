/*
 * Fetches one page of a user's recipe posts and appends those not yet shown to the recipe grid.
 * doInBackground picks the user id, either the saved preference or the one given, and computes the
 * offset from the page number. It posts the request and turns feeds.data into Post objects,
 * returning null on any failure. onPostExecute merges the page into the grid's existing
 * MyRecipeArrayAdapter by post id, notifies it, and finally hides the loading layout.
 */
package com.cyroria.retrivedata;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.cyroria.arrayadpters.MyRecipeArrayAdapter;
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

public class UpdateMyRecipe extends AsyncTask<Object, Object, ArrayList<Post>> {
	private View rootView ;
	private int pageNumber =0;
	private  RelativeLayout relativeLayout ;	
	/**
	 * Registered as the grid's scroll listener each time a page is merged.
	 */
	private UserInformationFragment myFragment ;
	private int userId ;

   public UpdateMyRecipe(View view, int page, RelativeLayout relativeLayout, UserInformationFragment profile, int userid) {
	rootView = view ;
	pageNumber = page ;
	this.relativeLayout = relativeLayout ;
	this.myFragment = profile ;
	this.userId= userid ;
}

	@Override
	protected ArrayList<Post> doInBackground(Object... params) {
		ArrayList<Post> feedsPost = new ArrayList<Post>();
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(rootView.getContext());

			// userId 0 means the logged-in user
			if(userId == 0){
			// Falls back to -1 when no "userid" preference has been saved.
			nameValuePairs
					.add(new BasicNameValuePair("userId", String
							.valueOf(pref.getInt(
									"userid", -1))));
				}else{
					nameValuePairs
					.add(new BasicNameValuePair("userId", String
							.valueOf(userId)));
				}
			
			// Fifteen per page, the same figure used to compute posts_strat_from below; the two
			// must change together.
			nameValuePairs
					.add(new BasicNameValuePair("posts_per_page", String
							.valueOf(15)));
			nameValuePairs.add(new BasicNameValuePair("from", "mob"));
			nameValuePairs.add(new BasicNameValuePair("pass", "YOUR_API_PASS"));
			// offset of the first post on this page
			int count = (pageNumber - 1) * Integer.parseInt("15");
			nameValuePairs.add(new BasicNameValuePair("posts_strat_from", String
					.valueOf(count)));
			nameValuePairs.add(new BasicNameValuePair("action", "myricpes"));
			HttpPost httpost = new HttpPost(
					"http://www.api-host.example/api/postapi.php");
			httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(httpost);
			if (response != null) {
				// A non-JSON body or a missing "feeds" or "data" key throws, and the task returns
				// null instead of a partial list.
				JSONObject rootObject = new JSONObject(
						EntityUtils.toString(response.getEntity()));
				JSONObject feedObject = rootObject.getJSONObject("feeds");
				JSONArray dataArray = feedObject.getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject postObject = dataArray.getJSONObject(i);
					Post newPost = new Post();

					// Any field missing from any entry throws, so one bad entry loses the whole
					// page.
					newPost.setPostId(postObject.getInt("ID"));
					newPost.setUserId(postObject.getInt("UserID"));
					newPost.setUserName(postObject.getString("UserName"));
					newPost.setDisplayName(postObject
							.getString("DisplayName"));
					newPost.setPostDate(postObject.getString("post_date"));
					newPost.setPostDateGmt(postObject
							.getString("post_date_gmt"));
					newPost.setPostTitle(postObject.getString("post_title"));
					newPost.setPostImageSrc(postObject
							.getString("post_imgsrc"));
					newPost.setPostImageThumb(postObject
							.getString("post_imgsrc_thumb"));
					newPost.setLikesNumber(postObject
							.getString("likes_number"));
					newPost.setCommentsNumber(postObject.getInt("comments_number"));
					newPost.setShareNumber(postObject.getInt("share_number"));
					newPost.setUserThumbImageLink(postObject
							.getString("UserThumbImageLink"));
					newPost.setUserIsLike(postObject
							.getInt("userislike"));
					newPost.setUserIsLikeIt(postObject
							.getString("userisliket"));

					feedsPost.add(newPost);
				}
				return feedsPost;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on a null response or any exception; onPostExecute then skips the merge but
		// still hides the layout.
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<Post> result) {
		// An empty list passes this check, so the adapter is notified but nothing is added.
		if (result != null) {
			try {
				GridView myRecipeGridView = (GridView) rootView.findViewById(R.id.myrecipe_grdiview);
				myRecipeGridView.setOnScrollListener(myFragment);
				// This expects the grid to already hold a MyRecipeArrayAdapter whose list is an
				// ArrayList; otherwise the exception is logged and the grid is left as it was.
				MyRecipeArrayAdapter adapter = (MyRecipeArrayAdapter) myRecipeGridView.getAdapter();
				ArrayList<Post> postList = (ArrayList<Post>) adapter.getListData();
				// append only posts not already shown
				for(int i = 0 ; i < result.size() ; i++){
					// Posts are matched by id only. A post already shown keeps its old like and
					// comment counts even when this page carries newer ones.
					if(!isContainsObject(postList , result.get(i))){
						postList.add(result.get(i));
					}
				}
				adapter.setListData(postList);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				}
			}
		try {
		    // Runs last and for every outcome; an error such as a null layout is ignored without
		    // logging.
		    relativeLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			
		}
	}

	/**
	 * Linear scan per incoming post. Because postList grows during the merge, an id repeated
	 * within one page is added only once.
	 */
	private boolean isContainsObject(ArrayList<Post> result, Post post) {
		for(int i = 0 ; i < result.size() ; i++){
			if(result.get(i).getPostId() == post.getPostId()){
				return true ;
			}
		}
		return false;
	}
}
