/*
 * Fetches the first page of up to 10 suggested users from the server API for the stored user id.
 * Only entries whose FollowerFollow value equals "no", ignoring case, are kept. On the UI thread
 * the suggestion progress bar is hidden, and a successful result is shown through a new
 * SuggestionAdapter on the suggestion list view. Errors return null, so the list keeps its current
 * content.
 */
package com.cyroria.retrivedata;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.cyroria.arrayadpters.SuggestionAdapter;
import com.cyroria.datatype.Users;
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

/**
 * The result is the filtered users, or null if the request or parsing failed.
 */
public class GetSuggestionChiefs extends AsyncTask<Object, Object, List<Users>> {

    /**
     * Provides the Context for preferences and contains the progress bar and suggestion list.
     */
    private View rootView;

    public GetSuggestionChiefs(View rootView) {
        this.rootView = rootView;
    }

    @Override
    protected List<Users> doInBackground(Object... params) {
        // Only not-yet-followed users are collected here, so the result can hold fewer entries
        // than the server sent, possibly none.
        List<Users> followersList = new ArrayList<Users>();
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
            nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(pref.getInt("userid", -1))));
            // The page size is 10 and the page is fixed at 1, so no later page is ever requested.
            nameValuePairs.add(new BasicNameValuePair("followers_per_page", "10"));
            nameValuePairs.add(new BasicNameValuePair("from", "mob"));
            nameValuePairs.add(new BasicNameValuePair("pass", "API_PASSWORD_PLACEHOLDER"));
            nameValuePairs.add(new BasicNameValuePair("paged", "1"));
            nameValuePairs.add(new BasicNameValuePair("action", "GetSuggestion"));
            HttpPost httpost = new HttpPost("http://www.foodshare.example/api/postapi.php");
            httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpost);
            if (response != null) {
                String result = EntityUtils.toString(response.getEntity());
                JSONObject jsonobject = new JSONObject(result);

                // The array is read from the "followingUsersArray" key. If that key is missing,
                // the method throws and returns null.
                JSONArray dataArray = jsonobject.getJSONArray("followingUsersArray");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject postObject = dataArray.getJSONObject(i);
                    Users user = new Users();
                    user.setUserID(postObject.getInt("UserId"));
                    // Must be present, because the filter below calls equalsIgnoreCase on it. For
                    // entries with "No" and "yes", only the first is kept.
                    user.setFollowerFollow(postObject.getString("FollowerFollow"));
                    user.setDisplayName(postObject.getString("DisplayName"));
                    user.setUserName(postObject.getString("UserName"));
                    user.setUserThumbImageLink(postObject.getString("UserThumbImageLink"));
                    // Only suggest users that are not followed yet
                    if (user.getFollowerFollow().equalsIgnoreCase("no")) {
                        followersList.add(user);
                    }
                }
                return followersList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<Users> result) {
        try {
            // Kept in its own try, so a missing progress bar does not stop the list from being
            // filled.
            rootView.findViewById(R.id.suggestion_progressbar).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null) {
            try {
                ListView followerslistview = (ListView) rootView.findViewById(R.id.suggestion_listview);
                // R.id.action_comment is passed as the adapter's second argument.
                SuggestionAdapter suggestionAdapter = new SuggestionAdapter(rootView.getContext(),
                        R.id.action_comment, result);
                followerslistview.setAdapter(suggestionAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
