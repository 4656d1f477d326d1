package com.cyroria.actions;

import android.os.AsyncTask;
import android.util.Log;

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
	private int category;
	
	public SavePost (String ingered, String desc, int i, int postid)
	{
		postId = postid;
		category = i;
		recipeDescription = desc;
		recipeIngredients = ingered;
	}
	@Override
	protected Object doInBackground(Object... params) {
		try
		{
			DefaultHttpClient client = new DefaultHttpClient();

	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        	 
	        //change category to original category.
	        
	        if(category ==1)
	        {
	        	category = 11;
	        }
	        else if(category ==2)
	        {
	        	category = 8;
	        }
	        else if(category ==3)
	        {
	        	category = 12;
	        }
	        else if(category ==4)
	        {
	        	category = 10;
	        }
	        else if(category ==5)
	        {
	        	category = 14;
	        }
	        else if(category ==6)
	        {
	        	category = 17;
	        }
	        else if(category ==7)
	        {
	        	category = 13;
	        }
	        else if(category ==8)
	        {
	        	category = 9;
	        }
	        else if(category ==9)
	        {
	        	category = 15;
	        }
	        else if(category ==10)
	        {
	        	category = 16;
	        }
	        else
	        {
	        	category = 1;
	        }

	        nameValuePairs.add(new BasicNameValuePair("action", "editpost"));
	        nameValuePairs.add(new BasicNameValuePair("catagory", new StringBuilder().append(category).toString() ) );
	        nameValuePairs.add(new BasicNameValuePair("prepare", recipeDescription));
	        nameValuePairs.add(new BasicNameValuePair("ingrediant", recipeIngredients));
	        nameValuePairs.add(new BasicNameValuePair("postID", new StringBuilder().append( postId).toString()));
	        nameValuePairs.add(new BasicNameValuePair("from", "mob"));
			nameValuePairs.add(new BasicNameValuePair("pass", "API_PASSWORD"));

	        HttpPost httpost = new HttpPost("http://www.recipes.example/api/postapi.php");
	        httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

	        HttpResponse response = client.execute(httpost);

	        if(response != null)
	        {
	            String responseString = EntityUtils.toString(response.getEntity());       
	            Log.v("response",responseString);
	        }
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result)
    {
        try
        {
        	MainActivity.getCurrentActivty().hideNewsFeedProgress();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
    
        }
	}
	
}
