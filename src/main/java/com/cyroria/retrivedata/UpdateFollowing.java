/*
 * Fetches one page of the users the logged-in user follows and appends the unseen ones to the
 * following list on screen. doInBackground sends a form POST with the saved user id and the page
 * number. It parses followingUsersArray into Users objects, or returns null if anything fails.
 * onPostExecute stops the progress view, merges the page into the FollowingAdapter's list by user
 * id, and refreshes the list.
 */
package com.cyroria.retrivedata;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.cyroria.arrayadpters.FollowingAdapter;
import com.cyroria.datatype.Users;
import com.cyroria.fragments.FollowingFragment;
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

public class UpdateFollowing extends AsyncTask<Object, Object, List<Users>> {
	private View rootView ;
	private int pageNumber =0;
	public UpdateFollowing(View view, int page, FollowingFragment followingFragment) {
		rootView = view ;
		pageNumber = page ;
	}
	@Override
	protected List<Users> doInBackground(Object... params) {
		List<Users> followingList = new ArrayList<Users>();
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
			  // Always the stored "userid" preference, -1 when absent; no other user's following
			  // list can be asked for.
			  nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(pref.getInt("userid", -1))));
			  // The page size travels under the key "followers_per_page" here too, ten entries per
			  // page.
			  nameValuePairs.add(new BasicNameValuePair("followers_per_page", String.valueOf(10)));
			  nameValuePairs.add(new BasicNameValuePair("from", "mob"));
			  nameValuePairs.add(new BasicNameValuePair("pass", "YOUR_API_PASS"));
			  // The raw page number is sent and the server is left to turn it into an offset.
			  nameValuePairs.add(new BasicNameValuePair("paged", String.valueOf(pageNumber)));
			  nameValuePairs.add(new BasicNameValuePair("action", "GetUserFollowing"));
			HttpPost httpost = new HttpPost("http://www.api-host.example/api/postapi.php");
			httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(httpost);
			if(response != null){
	        	JSONObject rootObject = new JSONObject(EntityUtils.toString(response.getEntity()));
	        	// Any missing key, wrong type or non-JSON body throws and discards the whole page
	        	// as null.
	        	JSONArray dataArray = rootObject.getJSONArray("followingUsersArray");
	        	for(int i=0 ; i < dataArray.length() ;i++){
	        		JSONObject postObject = dataArray.getJSONObject(i);
	        	Users user = new Users();
	        	user.setUserID(postObject.getInt("UserId"));
	        	user.setFollowerFollow(postObject.getString("FollowerFollow"));
	        	user.setDisplayName(postObject.getString("DisplayName"));
	        	user.setUserName(postObject.getString("UserName"));
	        	user.setUserThumbImageLink(postObject.getString("UserThumbImageLink"));
	        	followingList.add(user);
	        	}
	        	return followingList ;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	protected void onPostExecute(List<Users> result) {
		
		try {
			// Runs before the merge and for every result, including null, so the spinner never
			// stays visible after a failure.
			rootView.findViewById(R.id.updatenewfollowingprogress).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(result!=null){
				ListView followinglistview = (ListView) rootView.findViewById(R.id.following_listview);
				// Requires the list view to already carry a FollowingAdapter; otherwise the
				// exception is logged and nothing is appended.
				FollowingAdapter adapter = (FollowingAdapter) followinglistview.getAdapter();
				List<Users> dataList = adapter.getDataList();
				// append only users not already shown
				for(int i=0 ; i < result.size() ; i++){
					// Since dataList grows inside this loop, an id that appears twice in one page
					// is still added only once.
					if (!isContainObject(dataList, result.get(i))) {
						dataList.add(result.get(i));
					}
				}
				adapter.setDataList(dataList);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * Compares user ids only, scanning the whole list for each incoming user; existing entries are
	 * never refreshed with newer field values.
	 */
	private boolean isContainObject(List<Users> dataList, Users users) {
	for(int i=0 ; i < dataList.size() ; i++){
		if(dataList.get(i).getUserID() == users.getUserID()){
			return true ;
		}
	}
		return false;
	}
}
