/*
 * Fetches one page of the current user's followers in the background and shows it in the followers
 * list. doInBackground posts the stored user id and page number and maps each followersUsersArray
 * entry to a Users object. A totalPagesNumber of 0 or any exception produces null. onPostExecute
 * always hides the spinner. For a non-null result it sets a new FollowersAdapter and makes the
 * fragment the list's scroll listener.
 */
package com.cyroria.retrivedata;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.cyroria.arrayadpters.FollowersAdapter;
import com.cyroria.datatype.Users;
import com.cyroria.fragments.FollowersFragment;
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

public class GetFollowers extends AsyncTask<Object, Object,List<Users>>
{
	private View rootView;
	private int pageNumber;
	private FollowersFragment myFragment;
	public GetFollowers(View rootView,int pageNumber,FollowersFragment myFragment){
		this.rootView = rootView;
		this.pageNumber = pageNumber;
		this.myFragment = myFragment;
	}
	@Override
 	protected List<Users> doInBackground(Object... arg0) {
   				List<Users> followersList = new ArrayList<Users>();
	   			try
	   			{
	   				DefaultHttpClient client = new DefaultHttpClient();
	   				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	   				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());			
	   				// This endpoint uses user_id and paged, not the userID and pageNumber names
	   				// the comments request uses; -1 is sent when no id is stored.
	   				nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(pref.getInt("userid",-1))));
	   				nameValuePairs.add(new BasicNameValuePair("followers_per_page", "10"));
	   				nameValuePairs.add(new BasicNameValuePair("from","mob"));
	   				nameValuePairs.add(new BasicNameValuePair("pass","API_PASS_PLACEHOLDER"));
	   				nameValuePairs.add(new BasicNameValuePair("paged", String.valueOf(pageNumber)));
	   				nameValuePairs.add(new BasicNameValuePair("action", "GetUserFollowers"));
			   	    HttpPost httpost = new HttpPost("https://www.recipes.example/api/postapi.php");
					httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = client.execute(httpost);		    	   
					if(response != null){
				        String FeedsData =EntityUtils.toString(response.getEntity());	
				        JSONObject jObject = new JSONObject(FeedsData);
					    int totalPages = jObject.getInt("totalPagesNumber");
					    // Zero pages is treated like a failure: null leaves the list showing
					    // whatever it had before instead of clearing it.
					    if(totalPages==0){return null;}
					    // Every entry needs all five keys; one missing key throws and discards the
					    // whole page.
					    JSONArray  dataArray = jObject.getJSONArray("followersUsersArray");
					    for(int i = 0 ; i < dataArray.length() ;i++)
					    {
						   JSONObject post = dataArray.getJSONObject(i);
						   Users user = new Users();
						   user.setUserID(post.getInt("UserId"));
						   user.setFollowerFollow(post.getString("FollowerFollow"));
						   user.setDisplayName(post.getString("DisplayName"));
						   user.setUserName(post.getString("UserName"));
						   user.setUserThumbImageLink(post.getString("UserThumbImageLink"));
						   followersList.add(user);
					    }
					}else{
				    	return null;
				    }
					// If totalPagesNumber is above 0 but the array is empty, an empty list comes
					// back and the list view is emptied.
					return followersList;
	   			}
				catch(Exception ex)
				{    
					ex.printStackTrace();			
				}
				// Reached only after an exception has been printed.
				return null;
			}
		
	    @Override 
	    protected void onPostExecute(List<Users> response)
	    {
	    	try{
	    		// Kept in its own try so that a missing spinner view cannot stop the list update.
	    		rootView.findViewById(R.id.followers_progressbar).setVisibility(View.GONE);
	    		}catch(Exception e){	
	    			e.printStackTrace();
	    		}
	    	try{
		    	if(response != null)
		    	{
		    		ListView followerslistview = (ListView)rootView.findViewById(R.id.followerslistview);
					// Each call builds a new adapter, so a later page replaces the rows already
					// shown instead of adding to them.
					FollowersAdapter adapter = new FollowersAdapter(rootView.getContext(),R.id.action_comment, response);
					followerslistview.setOnScrollListener(myFragment);
					followerslistview.setAdapter(adapter);
		    	}
		    }catch(Exception e){	
		    	e.printStackTrace();
	    	}
	    }
	}
