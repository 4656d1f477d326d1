/*
 * Sends an edited recipe (ingredients, preparation text, category and post id) to the server as an
 * "editpost" form and reports failure in a toast. The category arrives as a spinner position, and
 * toCategoryId maps it to the server's id inside doInBackground. The reply body is only logged.
 * onPostExecute hides the news-feed progress on MainActivity's current activity and shows the
 * returned message, which is non-null only when an exception was thrown.
 */
package com.cyroria.actions;

import android.os.AsyncTask;
import android.util.Log;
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

public class SavePost  extends AsyncTask<Object, Object, Object>{

	private int postId;
	private String recipeDescription;
	private String recipeIngredients;
	/**
	 * Holds the spinner position until doInBackground overwrites it with the mapped server id.
	 */
	private int category;
	
	/**
	 * Argument order is ingredients, then description, then category position, then post id; the
	 * two Strings share a type, so swapping them still compiles.
	 */
	public SavePost (String ingered, String desc, int i, int postid)
	{
		postId = postid;
		category = i;
		recipeDescription = desc;
		recipeIngredients = ingered;
	}
	/**
	 * Turns the category spinner's position into the server's category id; positions outside
	 * 1..10 give 1.
	 */
	static int toCategoryId(int position)
	{
		// Position 6 returns 17 and position 8 returns 9; the ids do not follow the positions'
		// order, so each case is listed.
		if(position ==1)
		{
			return 11;
		}
		else if(position ==2)
		{
			return 8;
		}
		else if(position ==3)
		{
			return 12;
		}
		else if(position ==4)
		{
			return 10;
		}
		else if(position ==5)
		{
			return 14;
		}
		else if(position ==6)
		{
			return 17;
		}
		else if(position ==7)
		{
			return 13;
		}
		else if(position ==8)
		{
			return 9;
		}
		else if(position ==9)
		{
			return 15;
		}
		else if(position ==10)
		{
			return 16;
		}
		else
		{
			return 1;
		}
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		try
		{
			DefaultHttpClient client = new DefaultHttpClient();

	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        	 
	        //change category to original category.
	        
	        category = toCategoryId(category);

	        nameValuePairs.add(new BasicNameValuePair("action", "editpost"));
	        nameValuePairs.add(new BasicNameValuePair("catagory", new StringBuilder().append(category).toString() ) );
	        nameValuePairs.add(new BasicNameValuePair("prepare", recipeDescription));
	        nameValuePairs.add(new BasicNameValuePair("ingrediant", recipeIngredients));
	        nameValuePairs.add(new BasicNameValuePair("postID", new StringBuilder().append( postId).toString()));
	        nameValuePairs.add(new BasicNameValuePair("from", "mob"));
			nameValuePairs.add(new BasicNameValuePair("pass", "API_PASSWORD"));

	        HttpPost httpost = new HttpPost("http://www.recipes.example/api/postapi.php");
	        // UTF-8 is given so that non-ASCII recipe text is encoded correctly instead of in
	        // HttpClient's default ISO-8859-1.
	        httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

	        HttpResponse response = client.execute(httpost);

	        if(response != null)
	        {
	            String responseString = EntityUtils.toString(response.getEntity());       
	            // The reply is only logged and never sets the result, so an edit the server
	            // rejects still returns null and shows no toast.
	            Log.v("response",responseString);
	        }
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// The only non-null result; onPostExecute shows it as a toast.
			return "Post not saved!";
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result)
    {
        try
        {
        	// The progress indicator is hidden first, whatever the outcome.
        	MainActivity.getCurrentActivty().hideNewsFeedProgress();
        	if(result != null)
        	{
        		Toast.makeText(MainActivity.getCurrentActivty(), result.toString(), Toast.LENGTH_LONG).show();
        	}
        }
        catch(Exception e)
        {
        	// Any exception here, such as one from MainActivity's current-activity lookup, is
        	// printed and the toast is skipped.
        	e.printStackTrace();
    
        }
	}
	
}
