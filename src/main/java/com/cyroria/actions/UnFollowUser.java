/*
 * Asks the server to make the signed-in user stop following a person, then re-checks the follow
 * state and refreshes a suggestion list. doInBackground posts the person id, the user id from
 * default shared preferences and the action as a form, ignoring the reply and any failure.
 * onPostExecute starts IsUserFollowing on the same view so the follow button is restyled from
 * server state, then notifies the adapter.
 */
package com.cyroria.actions;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;

import com.cyroria.datatype.Users;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class UnFollowUser extends AsyncTask<Object, Object, Object>{

	private View followerView;
	private int personId;
	private Context con;
	/**
	 * May be null, as IsUserFollowing passes; notifyDataSetChanged then throws a
	 * NullPointerException, which is caught and printed.
	 */
	private ArrayAdapter<Users> adapter;
	// FollowUser sends the same request under its own action
	protected String action = "unfollowUser";
	public UnFollowUser(View v, int userID, ArrayAdapter<Users> suggestionAdapter) {
		// The context is taken from v right away, so v must not be null.
		con = v.getContext();
		this.followerView = v;
		personId = userID;
		adapter = suggestionAdapter;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		try
		{
			DefaultHttpClient client = new DefaultHttpClient();

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            nameValuePairs.add(new BasicNameValuePair("personID",  new StringBuilder().append(personId).toString()));
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
            // A missing stored "userid" is sent as -1.
            nameValuePairs.add(new BasicNameValuePair("userID", new StringBuilder().append(pref.getInt("userid", -1)).toString()));
            nameValuePairs.add(new BasicNameValuePair("from", "mob"));
			nameValuePairs.add(new BasicNameValuePair("pass", "API_PASSWORD"));
            nameValuePairs.add(new BasicNameValuePair("action", action));
	        HttpPost httpost = new HttpPost("http://www.recipes.example/api/postapi.php");
	        httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			client.execute(httpost);
		}
	
	catch (Exception e) {
	}
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result)
    {
       try
       {
       	// Runs even when the unfollow request failed, so the button shows what the server reports.
       	new IsUserFollowing(followerView,personId).execute("");
       }
       catch(Exception e){}
       // A separate try block, so a failure to start the check does not stop the adapter refresh.
       try{
    	   adapter.notifyDataSetChanged();
       }
       catch(Exception e)
       {
    	   e.printStackTrace();
       }
	}

}
