/*
 * Runs one page of a user search: the stored user id, page number and search key are posted to the
 * server API, and each entry of the response's "user_result" array becomes a Users object. On the
 * UI thread the followers progress bar is hidden. On success, the followers list view gets a new
 * PeopleSearchResult adapter for this page and the fragment as its scroll listener. Any network or
 * parse error returns null, and the list then keeps its current adapter.
 */
package com.cyroria.retrivedata;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.cyroria.arrayadpters.PeopleSearchResult;
import com.cyroria.datatype.Users;
import com.cyroria.fragments.SearchedPostsFragment;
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
 * The result is the page's users, or null if the request or parsing failed.
 */
public class GetSearchedPeople extends AsyncTask<Object, Object, List<Users>> {

    private String searchKey;
    /**
     * Sent as page_number and passed on to the adapter.
     */
    private int pageNumber;

    /**
     * Registered as the list's scroll listener once results arrive.
     */
    private SearchedPostsFragment myFragment;
    private View rootView;

    public GetSearchedPeople(String searchKey, View rootView, SearchedPostsFragment myFragment, int pageNumber) {
        this.searchKey = searchKey;
        this.rootView = rootView;
        this.myFragment = myFragment;
        this.pageNumber = pageNumber;
    }

    @Override
    protected List<Users> doInBackground(Object... params) {
        // Filled while parsing. One malformed element throws and discards the whole list, so the
        // method returns null rather than a partial list.
        List<Users> usersList = new ArrayList<Users>();
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
            // Sends -1 when no user id has been stored.
            nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(pref.getInt("userid", -1))));
            nameValuePairs.add(new BasicNameValuePair("from", "mob"));
            nameValuePairs.add(new BasicNameValuePair("pass", "API_PASSWORD_PLACEHOLDER"));
            nameValuePairs.add(new BasicNameValuePair("page_number", String.valueOf(pageNumber)));
            nameValuePairs.add(new BasicNameValuePair("action", "SerchUser"));
            nameValuePairs.add(new BasicNameValuePair("key", searchKey));


            HttpPost httpost = new HttpPost("http://www.foodshare.example/api/postapi.php");
            // UTF-8 is given explicitly, so a non-ASCII search key is percent-encoded as UTF-8
            // bytes.
            httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpClient.execute(httpost);
            if (response != null) {

                String result = EntityUtils.toString(response.getEntity());
                JSONObject jsonobject = new JSONObject(result);

                // Throws if "user_result" is absent or not an array, which gives null. An empty
                // array gives an empty list, and that list is still shown.
                JSONArray dataArray = jsonobject.getJSONArray("user_result");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject postObject = dataArray.getJSONObject(i);
                    Users users = new Users();
                    // Every element needs all four keys, and UserId must convert to an int.
                    users.setUserID(postObject.getInt("UserId"));
                    users.setDisplayName(postObject.getString("DisplayName"));
                    users.setUserName(postObject.getString("UserName"));
                    users.setUserThumbImageLink(postObject.getString("UserThumbImageLink"));
                    usersList.add(users);
                }
                return usersList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<Users> result) {
        try {
            // Hidden first, so the spinner disappears even when the search failed.
            rootView.findViewById(R.id.followers_progressbar).setVisibility(View.GONE);
            if (result != null) {
                ListView followerslistview = (ListView) rootView.findViewById(R.id.followerslistview);
                // Each finished task installs a new adapter built from its own result, replacing
                // whatever adapter the list had.
                PeopleSearchResult peopleAdapter = new PeopleSearchResult(rootView.getContext(),
                        pageNumber, result);
                followerslistview.setAdapter(peopleAdapter);
                followerslistview.setOnScrollListener(myFragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
