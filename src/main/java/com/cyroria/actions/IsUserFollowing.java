/*
 * Asks the server whether the signed-in user follows a given person, then restyles the follow
 * button to match. doInBackground posts an "IsFollow" form with the target id and the user id kept
 * in default shared preferences, and reads any reply body containing "No" as not following.
 * onPostExecute sets the button's look and swaps its click listener. A click in the not-following
 * state starts FollowUser and a new check; a click in the following state starts UnFollowUser,
 * whose own onPostExecute runs a new IsUserFollowing, so the button is rebuilt from server state
 * after each change.
 */
package com.cyroria.actions;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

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

public class IsUserFollowing extends AsyncTask<Object, Object, Boolean>{

	/**
	 * View holding the follow button; it also supplies the Context for preferences and string
	 * resources.
	 */
	private View followerView;
	private int followerId;
	public IsUserFollowing(View v, int userid) {
		followerView = v;
		followerId = userid;
	}
	@Override
	protected Boolean doInBackground(Object... params) {
		try
        {
			DefaultHttpClient client = new DefaultHttpClient();

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            nameValuePairs.add(new BasicNameValuePair("follower_Id",  new StringBuilder().append(followerId).toString()));

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(followerView.getContext());
            // If no "userid" has been stored, -1 is sent as the user id.
            nameValuePairs.add(new BasicNameValuePair("user_id", new StringBuilder().append(pref.getInt("userid", -1)).toString()));
            nameValuePairs.add(new BasicNameValuePair("from", "mob"));
			nameValuePairs.add(new BasicNameValuePair("pass", "API_PASSWORD"));
            nameValuePairs.add(new BasicNameValuePair("action", "IsFollow"));

	        HttpPost httpost = new HttpPost("http://www.recipes.example/api/postapi.php");
	        httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(httpost);
			if(response != null)
			{
				// This is a substring match: a body of "No" or "Not found" counts as not
				// following, and every other body counts as following.
				if(EntityUtils.toString(response.getEntity()).contains("No"))
				{
					return false;
				}
				else
				{
					return true;
				}
			}
		}
		catch (Exception e) {
		}
		// Reached when the response is null or any exception is thrown, so a failed check shows
		// the button in its not-following state.
		return false;
	}
	@Override
	protected void onPostExecute(Boolean result)
    {
		
        try
        {
        		
				// False gives the grey "follow" style and true the white "unfollow" style; each
				// branch replaces the earlier listener, since a view keeps only one click
				// listener.
				if(!result)
				{
					TextView followButton = (TextView) followerView.findViewById(R.id.userinfo_follower_button);
	            	followButton.setBackgroundResource(R.drawable.follow_rounded_edges);
		            followButton.setText(followerView.getResources().getString(R.string.follow));
		            followButton.setTextColor(Color.parseColor("#6e6e6e"));
		            
		            followButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							TextView followButton = (TextView)arg0;
							// The button is restyled at once, before the server replies, so the
							// change shows immediately.
							followButton.setBackgroundResource(R.drawable.unfollow_rounded_edges);
				            followButton.setText(followerView.getResources().getString(R.string.unfollow));
				            followButton.setTextColor(Color.parseColor("#ffffff"));
				            
				            new FollowUser(followerView, followerId, null).execute("");
				            
				            // Starts a new check straight after FollowUser without waiting for its
				            // result; the listener that check sets replaces this one.
				            new IsUserFollowing(followerView, followerId).execute("");
						}
					});
				}
				else
				{
					TextView followButton = (TextView) followerView.findViewById(R.id.userinfo_follower_button);
	            	followButton.setBackgroundResource(R.drawable.unfollow_rounded_edges);
		            followButton.setText(followerView.getResources().getString(R.string.unfollow));
		            followButton.setTextColor(Color.parseColor("#ffffff"));
		            
		            followButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							TextView followButton = (TextView)arg0;
							followButton.setBackgroundResource(R.drawable.follow_rounded_edges);
				            followButton.setText(followerView.getResources().getString(R.string.follow));
				            followButton.setTextColor(Color.parseColor("#6e6e6e"));
				            
				            // No check is started here because UnFollowUser's onPostExecute starts
				            // one itself.
				            new UnFollowUser(followerView, followerId, null).execute("");
						}
					});
				}
		    }
            catch(Exception e)
            {
            	// Any exception, for example when the view has no button with this id and
            	// findViewById returns null, is printed and the button is left as it was.
            	e.printStackTrace();
        
            }
	}
}
