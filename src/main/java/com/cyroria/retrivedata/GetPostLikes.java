/*
 * Loads the first page of users who liked a post and shows them in a dialog the caller has already
 * prepared. doInBackground requests up to 15 likes for postID and maps each "likes" entry to a
 * Users object. onPostExecute hides the news-feed spinner through the current MainActivity, fills
 * the likes_list ListView inside rootView with a LikesListAdapter and shows the dialog.
 */
package com.cyroria.retrivedata;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.cyroria.arrayadpters.LikesListAdapter;
import com.cyroria.datatype.Users;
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

public class GetPostLikes extends AsyncTask<Object, Object, List<Users> > {

	 private int postID;
	 private View rootView;
	 /**
	  * Shown only after its list is bound, so it opens already populated.
	  */
	 private Dialog d;
	 
	 public GetPostLikes(Dialog d,View rootView,int postid)
	 {
		 postID = postid;
		 this.rootView = rootView;
		 this.d = d;
	 }
	
	@Override
	protected List<Users> doInBackground(Object... params) {
		List<Users> likeslist = new ArrayList<Users>();
		try 
       	 {
       		 DefaultHttpClient client = new DefaultHttpClient();
       			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
       			
       			// Page 1 is fixed here, so at most the first 15 likes are ever fetched.
       			nameValuePairs.add(new BasicNameValuePair("likesPerPage", "15"));
       			nameValuePairs.add(new BasicNameValuePair("page_number", "1"));
       			nameValuePairs.add(new BasicNameValuePair("from", "mob"));
       			nameValuePairs.add(new BasicNameValuePair("pass", "API_PASSWORD"));
      			nameValuePairs.add(new BasicNameValuePair("postID", postID+""));
       			nameValuePairs.add(new BasicNameValuePair("action", "getLikesList"));
       			
       			HttpPost httpost = new HttpPost("https://www.recipes.example/api/postapi.php");
       			httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
       		HttpResponse response = client.execute(httpost);
       		if (response!=null)
       		{
       			String s = EntityUtils.toString(response.getEntity());
       			JSONObject responseObject = new JSONObject(s);
       			// Key names differ from the other endpoints (userID and userDisplayName rather
       			// than UserId and DisplayName); each entry must carry all four keys or the whole
       			// list is dropped.
       			JSONArray dataArray = responseObject.getJSONArray("likes"); 
       			for(int i=0;i<dataArray.length();i++)
       			{
       				JSONObject postObject = dataArray.getJSONObject(i);
       				Users user = new Users();
       				
       				user.setUserID(postObject.getInt("userID"));
         				user.setDisplayName(postObject.getString("userDisplayName"));
         				 user.setUserName(postObject.getString("userName"));
         				 user.setUserThumbImageLink(postObject.getString("UserThumbImageLink"));
    				

       		
       				likeslist.add(user);
       			}
       			
       		}
       		else
       		{
       			return null;
       		}
       	
       		
       	}catch(Exception e)
       	{
     	    e.printStackTrace();
     	    // Null means failure; onPostExecute still hides the spinner and passes null on to the
     	    // adapter.
     	    return null;

       	 }
		return likeslist;

	}
	@Override
	protected void onPostExecute(List<Users> result)
	{
		try
		{
			// Hidden before the list lookup, so it goes away even if binding later throws.
			MainActivity.getCurrentActivty().hideNewsFeedProgress();
			ListView v = (ListView)this.rootView.findViewById(R.id.likes_list);
			 
				final LikesListAdapter adapter = new LikesListAdapter(rootView.getContext(),R.id.likesuser_displayname, result);
				
				v.setAdapter(adapter);
				// Called last; any exception above is caught and logged, so the dialog never opens
				// in that case.
				d.show();
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
