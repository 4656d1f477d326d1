/*
 * Downloads one page of news-feed posts, caches them through SQLiteClass.addPost and shows them in
 * the news-feed list. doInBackground sends the stored user id, a page size of 10 and the page
 * number. It maps each entry of the "posts" array into a Post, including its "since" text and post
 * URL. onPostExecute hides newsfeed_progressbar and, on success, saves every post before binding
 * the list. Tapping a row shows the spinner again and starts GetPostFromID for that post. That
 * task hides the spinner through the activity if the details fail to load.
 */
package com.cyroria.retrivedata;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyroria.Utilities.SQLiteClass;
import com.cyroria.arrayadpters.NewsFeedAdapter;
import com.cyroria.datatype.Post;
import com.cyroria.fragments.NewsFeedFragment;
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

public class GetNewsFeed extends AsyncTask<Object, Object, List<Post> > {



	private View rootView;
	private int pageNumber;
	private NewsFeedFragment myFragment;
	
	public GetNewsFeed(View rootView,int pageNumber,NewsFeedFragment nsf)
	{
		this.rootView = rootView;
		this.pageNumber = pageNumber;
		this.myFragment = nsf;
	}

	@Override
	protected List<Post> doInBackground(Object... arg0) {
		List<Post> feedsPost = new ArrayList<Post>();
		try 
		{
			DefaultHttpClient client = new DefaultHttpClient();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);


			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(rootView.getContext());
			// -1 is sent when no user id has been saved.
			nameValuePairs.add(new BasicNameValuePair("user_id",String.valueOf(pref.getInt("userid", -1))));


			nameValuePairs.add(new BasicNameValuePair("posts_per_page", "10"));
			nameValuePairs.add(new BasicNameValuePair("from", "mob"));
			nameValuePairs.add(new BasicNameValuePair("pass", "API_PASSWORD"));
			// The raw page number goes to the server, unlike GetMyRecipe, which sends a computed
			// offset.
			nameValuePairs.add(new BasicNameValuePair("paged", pageNumber+""));
			nameValuePairs.add(new BasicNameValuePair("action", "get_posts"));

			HttpPost httpost = new HttpPost("https://www.recipes.example/api/postapi.php");
			httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(httpost);
			if (response!=null)
			{
				String s = EntityUtils.toString(response.getEntity());
				JSONObject responseObject = new JSONObject(s);
				JSONArray dataArray = responseObject.getJSONArray("posts"); 
				// A single entry missing any required key makes the whole call return null, so no
				// partial pages reach the list.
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

					newPost.setPublishSince(postObject.getString("since"));
					newPost.setPostUrl(postObject.getString("post_url"));


					feedsPost.add(newPost);
					if(i%3==0 && i!=0)
					{
						Post advpost = new Post();
						advpost.setPostUrl("https://www.recipes.example/api/box.php");
						advpost.setPostType("adv");
					}
				}

			}
			else
			{
				return null;
			}


		}catch(Exception e)
		{
			e.printStackTrace();

			return null;

		}
		return feedsPost;
	}
	@Override
	protected void onPostExecute(List<Post>  result)
	{
		try
		{
			// Wrapped separately so the spinner is hidden even when the result is null or the view
			// lookup fails.
			rootView.findViewById(R.id.newsfeed_progressbar).setVisibility(View.GONE);
		}catch(Exception e)
		{

		}
		try
		{
			if (result != null) {
				// Caching and list binding share one try: a database failure here is logged and
				// also skips updating the list.
				SQLiteClass db = new SQLiteClass(rootView.getContext());
				db.open();
				for(int i=0;i<result.size();i++)
				{
					db.addPost(result.get(i));
				}
				db.close();
				
				ListView newFeedsListView = (ListView)rootView.findViewById(R.id.newsfeed_listview);
				newFeedsListView.setOnScrollListener(myFragment);
				// Each call installs a new adapter, so the list shows only the posts of this page.
				NewsFeedAdapter adapter = new NewsFeedAdapter(rootView.getContext(), R.id.action_login, result);

				newFeedsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						try {
							// Shown again here; GetPostFromID is what later dismisses it on
							// failure.
							rootView.findViewById(R.id.newsfeed_progressbar).setVisibility(View.VISIBLE);
						} catch (Exception e) {

						}
						Post p = (Post) arg0.getAdapter().getItem(arg2);
						// Runs on the activity returned by MainActivity.getCurrentActivty() at tap
						// time, not on one captured when the list was built.
						new GetPostFromID(p.getPostId(), p.getDisplayName(),MainActivity.getCurrentActivty()).execute("");

					}


				});
				newFeedsListView.setAdapter(adapter);
				
				
				
				
			
				
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
