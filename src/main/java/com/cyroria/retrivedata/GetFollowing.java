/*
 * Fetches one page of the users that the signed-in user follows and shows them in the following
 * list. doInBackground runs off the UI thread. It posts a form to the recipes API with the stored
 * user id, a page size of 10 and the page number, then turns the "followingUsersArray" JSON into
 * Users objects. onPostExecute runs on the UI thread. It hides the progress bar and, when a list
 * came back, binds it to the ListView with the fragment as scroll listener. A null result stands
 * for any failure.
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

public class GetFollowing extends AsyncTask<Object, Object, List<Users> > {



	/**
	 * Must contain following_progressbar and following_listview; its context also reads
	 * preferences from the background thread.
	 */
	private View rootView;
	/**
	 * Sent unchanged as "paged", so the server does the page-to-offset math here.
	 */
	private int pageNumber;
	private FollowingFragment myFragment;

	public GetFollowing(View rootView,int pageNumber,FollowingFragment myFragment)
	{
		this.rootView = rootView;
		this.pageNumber = pageNumber;
		this.myFragment = myFragment;
	}

	@Override
	protected List<Users> doInBackground(Object... params) {
		List<Users> followingList = new ArrayList<Users>();
		try 
		{
			DefaultHttpClient client = new DefaultHttpClient();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);


			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(rootView.getContext());
			// When no "userid" is stored, -1 is sent.
			nameValuePairs.add(new BasicNameValuePair("user_id",String.valueOf(pref.getInt("userid", -1))));


			nameValuePairs.add(new BasicNameValuePair("followers_per_page", "10"));
			nameValuePairs.add(new BasicNameValuePair("from", "mob"));
			nameValuePairs.add(new BasicNameValuePair("pass", "API_PASSWORD"));
			nameValuePairs.add(new BasicNameValuePair("paged", pageNumber+""));
			nameValuePairs.add(new BasicNameValuePair("action", "GetUserFollowing"));

			HttpPost httpost = new HttpPost("https://www.recipes.example/api/postapi.php");
			httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// A blocking network call, which is why it has to stay inside doInBackground.
			HttpResponse response = client.execute(httpost);
			if (response!=null)
			{
				String s = EntityUtils.toString(response.getEntity());
				JSONObject responseObject = new JSONObject(s);
				JSONArray dataArray = responseObject.getJSONArray("followingUsersArray"); 
				// If any entry lacks one of the five keys, getInt/getString throws and the catch
				// below drops the whole page, not just that entry.
				for(int i=0;i<dataArray.length();i++)
				{
					JSONObject postObject = dataArray.getJSONObject(i);
					Users user = new Users();

					user.setUserID(postObject.getInt("UserId"));
					user.setFollowerFollow(postObject.getString("FollowerFollow"));
					user.setDisplayName(postObject.getString("DisplayName"));
					user.setUserName(postObject.getString("UserName"));
					user.setUserThumbImageLink(postObject.getString("UserThumbImageLink"));


					followingList.add(user);
				}

			}
			else
			{
				return null;
			}


		}catch(Exception e)
		{
			e.printStackTrace();

			return null;

		}
		return followingList;
	}
	@Override
	protected void onPostExecute(List<Users>  result)
	{
		try
		{
			// Done before the null check, so the spinner disappears on failure as well as success.
			rootView.findViewById(R.id.following_progressbar).setVisibility(View.GONE);
			if (result != null) {
				ListView followinglistview = (ListView)rootView.findViewById(R.id.following_listview);
				// A new adapter is built per call, so the list shows only the latest page rather
				// than appending to earlier ones.
				FollowingAdapter adapter = new FollowingAdapter(rootView.getContext(), R.id.action_comment, result);
				followinglistview.setOnScrollListener(myFragment);
				followinglistview.setAdapter(adapter);




			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
