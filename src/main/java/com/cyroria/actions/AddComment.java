/*
 * Sends a new comment on a post to the server off the UI thread, then asks the post details
 * fragment to reload its comments. doInBackground builds a form from the post id, the signed-in
 * user's id, the comment text and fixed fields, and posts it without reading the reply.
 * onPostExecute runs afterwards on the UI thread whether the request worked or not.
 */
package com.cyroria.actions;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;

import com.cyroria.fragments.PostDetailsFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AddComment extends AsyncTask<Object, Object, Object>{

	private int postId;
	private Activity activity;
	private String commentText;
	private PostDetailsFragment fragment;

	public AddComment(int postid, Activity activity, String comment, PostDetailsFragment fragment, View rootView)
	{
		postId = postid;
		this.activity = activity;
		commentText = comment;
		this.fragment = fragment;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try
        {
            DefaultHttpClient client = new DefaultHttpClient();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("postID",  new StringBuilder().append(postId).toString()));
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
            // The user id comes from the default shared preferences under "userid"; when none is
            // stored the server receives "-1".
            nameValuePairs.add(new BasicNameValuePair("userID", new StringBuilder().append(pref.getInt("userid", -1)).toString()));
            nameValuePairs.add(new BasicNameValuePair("comment", commentText));
            nameValuePairs.add(new BasicNameValuePair("from", "mob"));
			nameValuePairs.add(new BasicNameValuePair("pass", "API_PASSWORD"));
            nameValuePairs.add(new BasicNameValuePair("action", "addComment"));
            HttpPost httpost = new HttpPost("http://www.recipes.example/api/postapi.php");
            httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            // The reply is not checked, and any exception, such as a network failure, is printed
            // and swallowed, so the task always returns null.
            client.execute(httpost);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
		return null;
	}

	@Override
	protected void onPostExecute(Object result)
    {
		// reload the comments so the new one shows
		try
		{
			// Runs even after a failed request; an exception here, for example from a fragment no
			// longer attached, is only printed.
			fragment.refreshComments();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
