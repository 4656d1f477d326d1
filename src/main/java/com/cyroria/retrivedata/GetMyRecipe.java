/*
 * Loads one page of recipes for a user, caches them locally and shows them in a grid whose cells
 * open the recipe's details. doInBackground picks the user: the logged-in one from preferences
 * when userId is 0, otherwise the given id. It sends a start offset derived from the page number,
 * and parses feeds.data into Post objects. onPostExecute hides the progress layout, then stores
 * each post through SQLiteClass.addPostMyrecipe. It binds the grid with the fragment as scroll
 * listener and a click handler that starts GetPostFromID. A null result means the fetch or parse
 * failed, and the grid is left untouched.
 */
package com.cyroria.retrivedata;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.cyroria.Utilities.SQLiteClass;
import com.cyroria.arrayadpters.MyRecipeArrayAdapter;
import com.cyroria.datatype.Post;
import com.cyroria.fragments.UserInformationFragment;
import com.cyroria.sufraty.MainActivity;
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

public class GetMyRecipe extends AsyncTask<Object, Object, ArrayList<Post> > {



	private View rootView;
	private int pageNumber;
	/**
	 * Progress overlay supplied by the caller; it is hidden once the task ends, whatever the
	 * outcome.
	 */
	private RelativeLayout relativeLayout;
	private UserInformationFragment myFragment;
	/**
	 * The constructor always overwrites this, so the caller's argument decides whose recipes load.
	 */
	private int userId =0;
	public GetMyRecipe(View rootView,int pageNumber,RelativeLayout prog,UserInformationFragment profile,int userid)
	{
		this.rootView = rootView;
		this.pageNumber = pageNumber;
		relativeLayout = prog;
		this.myFragment = profile;
		this.userId = userid;
	}

	@Override
	protected ArrayList<Post> doInBackground(Object... arg0) {
		ArrayList<Post> feedsPost = new ArrayList<Post>();
		try 
		{
			DefaultHttpClient client = new DefaultHttpClient();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(rootView.getContext());
			// userId 0 means the logged-in user
			if(userId==0)
				nameValuePairs.add(new BasicNameValuePair("userId",String.valueOf(pref.getInt("userid", -1))));
			else
				nameValuePairs.add(new BasicNameValuePair("userId",String.valueOf(userId)));

			nameValuePairs.add(new BasicNameValuePair("posts_per_page", "15"));
			nameValuePairs.add(new BasicNameValuePair("from", "mob"));
			nameValuePairs.add(new BasicNameValuePair("pass", "API_PASSWORD"));
			// Page numbers start at 1 and the server expects an item offset: page 1 gives (1-1)*15
			// = 0, page 3 gives (3-1)*15 = 30. The 15 must match posts_per_page above.
			int  posts_strat_from = (pageNumber-1) *Integer.parseInt("15");
			nameValuePairs.add(new BasicNameValuePair("posts_strat_from", posts_strat_from+""));
			nameValuePairs.add(new BasicNameValuePair("action", "myricpes"));

			HttpPost httpost = new HttpPost("https://www.recipes.example/api/postapi.php");
			httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(httpost);
			if (response!=null)
			{
				String s = EntityUtils.toString(response.getEntity());
				JSONObject responseObject = new JSONObject(s);
				// Posts sit one level deeper here than in the news feed, under feeds then data.
				JSONObject feedObject = responseObject.getJSONObject("feeds"); 

				JSONArray dataArray = feedObject.getJSONArray("data"); 
				for(int i=0;i<dataArray.length();i++)
				{
					JSONObject postObject = dataArray.getJSONObject(i);
					Post newPost = new Post();

					newPost.setPostId(postObject.getInt("ID"));
					newPost.setUserId(postObject.getInt("UserID"));
					newPost.setUserName(postObject.getString("UserName"));
					newPost.setDisplayName(postObject.getString("DisplayName"));

					newPost.setPostDate(postObject.getString("post_date"));
					newPost.setPostDateGmt(postObject.getString("post_date_gmt"));

					newPost.setPostTitle(postObject.getString("post_title"));
					newPost.setPostImageSrc(postObject.getString("post_imgsrc"));
					newPost.setPostImageThumb(postObject.getString("post_imgsrc_thumb"));

					newPost.setLikesNumber(postObject.getString("likes_number"));
					newPost.setCommentsNumber(postObject.getInt("comments_number"));
					newPost.setShareNumber(postObject.getInt("share_number"));
					newPost.setUserThumbImageLink(postObject.getString("UserThumbImageLink"));

					newPost.setUserIsLike(postObject.getInt("userislike"));
					newPost.setUserIsLikeIt(postObject.getString("userisliket"));				



					feedsPost.add(newPost);
				}

			}
			else
			{
				return null;
			}


		}catch(Exception e)
		{
			// Unlike the sibling tasks, nothing is logged; any network, JSON or missing-key error
			// simply yields null.
			return null;

		}
		return feedsPost;
	}
	@Override
	protected void onPostExecute(ArrayList<Post>  result)
	{
		try
		{
			// In its own try so a missing overlay cannot stop the results from being cached and
			// shown.
			relativeLayout.setVisibility(View.GONE);
		}catch(Exception e)
		{

		}

		if (result != null) {
			try
			{
				// Caching has its own try, so a database error is only logged and the grid is
				// still filled below.
				SQLiteClass db = new SQLiteClass(rootView.getContext());
				db.open();
				for(int i=0;i<result.size();i++)
				{
					db.addPostMyrecipe(result.get(i));
				}
				db.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				GridView myRecipeGridView = (GridView)rootView.findViewById(R.id.myrecipe_grdiview);
				myRecipeGridView.setOnScrollListener(myFragment);
				// A fresh adapter per page replaces the previous grid contents instead of
				// appending.
				MyRecipeArrayAdapter adapter = new MyRecipeArrayAdapter(rootView.getContext(), R.id.action_login, result);
				myRecipeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
						// The spinner may not exist in this layout; the swallowed exception makes
						// that harmless.
						try {
							rootView.findViewById(R.id.newsfeed_progressbar).setVisibility(View.VISIBLE);
						} catch (Exception e) {

						}
						// Reads the Post back from the adapter at the tapped position; its id and
						// display name feed GetPostFromID, which opens the details screen when it
						// finishes.
						Post p = (Post) arg0.getAdapter().getItem(arg2);
						new GetPostFromID(p.getPostId(), p.getDisplayName(),MainActivity.getCurrentActivty()).execute("");
					}
				});
				myRecipeGridView.setAdapter(adapter);
			}catch(Exception e)
			{

			}




		}
	}
}
