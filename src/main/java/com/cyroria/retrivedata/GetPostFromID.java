/*
 * Fetches the full details of one post by id and opens them in a PostDetailsFragment.
 * doInBackground builds a Post from the "getPostDetails" response. Ingredients, preparation and
 * category are read in their own try blocks so a missing key there does not block the rest.
 * onPostExecute hands the post to the fragment through its arguments and swaps it into
 * content_frame on the back stack. On null it asks the current MainActivity to hide the news-feed
 * spinner instead.
 */
package com.cyroria.retrivedata;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;

import com.cyroria.datatype.Post;
import com.cyroria.fragments.PostDetailsFragment;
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
import org.json.JSONObject;

public class GetPostFromID extends AsyncTask<Object, Object,Post> {


	private int postID;
	private Activity activity;
	/**
	 * Display name already known to the caller; when empty, the author name from the response is
	 * used instead.
	 */
	private String  disName;

	public GetPostFromID(int postid,String dispName,Activity main)
	{
		activity = main;
		disName = dispName;
		postID = postid;
	}

	@Override
	protected Post doInBackground(Object... arg0) 
	{
		try
		{
			DefaultHttpClient client = new DefaultHttpClient();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("from", "mob"));
			nameValuePairs.add(new BasicNameValuePair("pass", "API_PASSWORD"));
			nameValuePairs.add(new BasicNameValuePair("action", "getPostDetails"));


			nameValuePairs.add(new BasicNameValuePair("postID", postID+""));

			HttpPost httpost = new HttpPost("https://www.recipes.example/api/postapi.php");
			httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(httpost);
			if (response!=null)
			{
				String s = EntityUtils.toString(response.getEntity());
				JSONObject postObject = new JSONObject(s);





				Post newPost = new Post();
				// Ingredients and preparation are optional: a missing key is logged and the post
				// keeps going without that field.
				try
				{
					newPost.setPostIngredients(postObject.getString("post_ingredients"));
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				try
				{
					newPost.setPostDescription(postObject.getString("post_preparation"));
				}catch(Exception e)
				{
					e.printStackTrace();
				}

				// Core fields share one try: the first missing key stops the fields after it, yet
				// the partly filled post is still returned and opened.
				try
				{


					// Taken from the constructor argument, not the response, so the id stays set
					// even if later parsing fails.
					newPost.setPostId(postID);
					newPost.setUserId(postObject.getInt("postAutherID"));
					newPost.setUserName(postObject.getString("postAutherName"));

					// Example: a row tapped in a list passes its DisplayName, which is kept; an
					// empty string falls back to postAutherName.
					if(disName.equalsIgnoreCase(""))
					{
						newPost.setDisplayName(postObject.getString("postAutherName"));
					}
					else
					{
						newPost.setDisplayName(disName);
					}

					newPost.setPostDate(postObject.getString("postedDate"));
					newPost.setPostDateGmt(postObject.getString("post_date_gmt"));

					newPost.setPostTitle(postObject.getString("postTitle"));
					newPost.setPostImageSrc(postObject.getString("postImageURL"));
					newPost.setPostImageThumb(postObject.getString("postThumbImageURL"));

					newPost.setLikesNumber(postObject.getString("postLikesNumber"));
					newPost.setCommentsNumber(postObject.getInt("postCommentsNumber"));
					newPost.setUserThumbImageLink(postObject.getString("postautherThumImageUrl"));
					try
					{
						// Category is optional; a missing or non-integer post_cat leaves the
						// Post's default.
						newPost.setCatID(postObject.getInt("post_cat"));
					}catch(Exception e)
					{
						
					}
					newPost.setPublishSince(postObject.getString("since"));
					newPost.setPostUrl(postObject.getString("post_url"));

				}catch(Exception e)
				{
					e.printStackTrace();
				}


				// Returned whenever a response arrived, however much of it parsed.
				return newPost;

			}





		}catch(Exception e)
		{
			e.printStackTrace();	
		}
		// Reached only when the request or the top-level JSON parse failed, or no response came
		// back.
		return null;
	}
	@Override
	protected void onPostExecute(Post p)
	{



		try
		{
			// On failure p is null: no details screen is opened, and the list's progress goes.
			if (p == null)
			{
				MainActivity.getCurrentActivty().hideNewsFeedProgress();
				return;
			}
			PostDetailsFragment fragment = new PostDetailsFragment();
			Bundle b = new Bundle();
			// Passed by serialization under the key "post", so the fragment receives a copy built
			// from the bundle.
			b.putSerializable("post", p);
			fragment.setArguments(b);
			FragmentManager fragmentManager = activity.getFragmentManager();
			FragmentTransaction trr = fragmentManager.beginTransaction();
			trr.replace(R.id.content_frame, fragment);
			// Back-stack entry lets the Back button return to the list that was tapped.
			trr.addToBackStack(null);
			trr.commit();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
