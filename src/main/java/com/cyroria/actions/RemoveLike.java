/*
 * Tells the server in the background to remove the signed-in user's like from a post, sending the
 * post id, the user id from default shared preferences and an action name as a form. The reply is
 * never read and any failure is dropped, so callers get no result. The protected action field is
 * the only part of the request that varies.
 */
package com.cyroria.actions;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RemoveLike extends AsyncTask<Object, Object, Object>{

	private int postId;
	/**
	 * Used only to open the default shared preferences.
	 */
	private Context con;
	// AddLike and DeletePost send the same request under their own action
	protected String action = "removeLike";

	
	public RemoveLike(int postid, Context context)
	{
		postId = postid;
		con = context;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		
		try
        {
            DefaultHttpClient client = new DefaultHttpClient();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("postID",  new StringBuilder().append(postId).toString()));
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
        catch (Exception e)
        {

        }
		// Null whether the request succeeded or threw, so nothing is reported back.
		return null;
	}
}
