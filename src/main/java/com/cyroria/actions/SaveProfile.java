/*
 * Submits edited profile fields (old and new username, display name, mobile number, Twitter and
 * Facebook handles, user id) as an "edituser" form and returns a message for a toast.
 * doInBackground parses the reply as JSON. A status of -99 gives the username-taken message; an
 * exception (network error, a body that is not JSON, a missing status) gives the not-saved
 * message; any other case gives the saved message. onPostExecute hides the given layout and shows
 * that message on MainActivity's current activity.
 */
package com.cyroria.actions;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyroria.sufraty.MainActivity;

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

public class SaveProfile extends AsyncTask<Object, Object, String>{

	private String newUserName;
	private String oldUserName;
	private int userId;
	private String facebook;
	private String twitter;
	private String mobileNumber;
	private String displayName;
	/**
	 * Hidden when the task finishes, whatever the result.
	 */
	private RelativeLayout layout;
	
	
	/**
	 * Argument order differs from field order: twitter, facebook, mobile number, display name, old
	 * username, new username, user id, layout; most are Strings, so a swap still compiles.
	 */
	public SaveProfile(String twitter,String face,String mobilenumber,String display, String olduser,String newuser, int userid, RelativeLayout layout)
	{
		this.twitter = twitter;
		facebook = face;
		this.displayName = display;
		mobileNumber = mobilenumber;
		this.newUserName = newuser;
		this.oldUserName = olduser;
		this.userId = userid;
		this.layout = layout;
	}
	
	@Override
	protected String doInBackground(Object... params) {
		try
		{
			DefaultHttpClient client = new DefaultHttpClient();

	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        	 
	        
	        nameValuePairs.add(new BasicNameValuePair("action", "edituser"));
	        // StringBuilder.append(null) adds "null", so a null username, display name or mobile
	        // number is sent as that text, while twitter and facebook are passed as they are.
	        nameValuePairs.add(new BasicNameValuePair("newusername", new StringBuilder().append(newUserName).toString() ) );
	        nameValuePairs.add(new BasicNameValuePair("oldusername", new StringBuilder().append(oldUserName).toString() ) );
	        nameValuePairs.add(new BasicNameValuePair("displayname", new StringBuilder().append(displayName).toString() ) );
	        nameValuePairs.add(new BasicNameValuePair("mobilenumber", new StringBuilder().append(mobileNumber).toString() ) );
	        nameValuePairs.add(new BasicNameValuePair("twitter", twitter) );
	        nameValuePairs.add(new BasicNameValuePair("facebook", facebook) );
	        nameValuePairs.add(new BasicNameValuePair("userID", new StringBuilder().append(userId).toString() ) );
	        nameValuePairs.add(new BasicNameValuePair("from", "mob"));
			nameValuePairs.add(new BasicNameValuePair("pass", "API_PASSWORD"));

	        HttpPost httpost = new HttpPost("https://www.recipes.example/api/postapi.php");
	        httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

	        HttpResponse response = client.execute(httpost);

	        if(response != null)
	        {
	        	// A body that is not JSON throws JSONException, which the catch below turns into
	        	// "Profile not saved!".
	        	JSONObject jsonObject = new JSONObject(EntityUtils.toString(response.getEntity()));

	        	Log.v("save profile response",jsonObject.toString());
	        	
	        	// getInt throws when "status" is missing, which also leads to the not-saved
	        	// message.
	        	if(jsonObject.getInt("status") == -99) // if name already exists.
	        	{
	        		return "Username exists!";
	        	}
	        }
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Profile not saved!";
		}
		
		// Also reached when the response is null, so the saved message shows even without a reply.
		return "Profile Saved";
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		try
		{
			layout.setVisibility(View.GONE);
			if(result != null)
			{
				Toast.makeText(MainActivity.getCurrentActivty(), result, Toast.LENGTH_LONG).show();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	
}
