/*
 * Runs one page of a post search: the stored user id, a fixed page size of 10, the page number and
 * the search key are posted to the server API. Each entry of the "posts" array is mapped into a
 * Post. On the UI thread the news-feed progress bar is hidden. On success, the feed list gets the
 * fragment as scroll listener, a click handler that opens the chosen post's details, and a new
 * NewsFeedAdapter holding this page. Any failure returns null and leaves the list untouched.
 */
package com.cyroria.retrivedata;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyroria.arrayadpters.NewsFeedAdapter;
import com.cyroria.datatype.Post;
import com.cyroria.fragments.PostDetailsFragment;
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
 * The result is the page's posts, or null when the request or parsing failed.
 */
public class GetSearchedPosts extends AsyncTask<Object, Object, List<Post>> {

    private String searchKey;
    /**
     * Sent to the server as "paged".
     */
    private int pageNumber;

    private SearchedPostsFragment myFragment;
    /**
     * Provides the Context for preferences and holds the progress bar and list view.
     */
    private View rootView;

    public GetSearchedPosts(String searchKey, View rootView, SearchedPostsFragment myFragment, int pageNumber) {
        this.searchKey = searchKey;
        this.rootView = rootView;
        this.myFragment = myFragment;
        this.pageNumber = pageNumber;
    }

    @Override
    protected List<Post> doInBackground(Object... params) {
        // Returned only after every element has parsed. One bad element throws, and the method
        // returns null instead of a partial list.
        List<Post> feedsPost = new ArrayList<Post>();
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
            nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(pref.getInt("userid", -1))));
            // Page size is fixed at 10, so page 3, for example, asks the server for the third
            // block of 10 posts.
            nameValuePairs.add(new BasicNameValuePair("posts_per_page", "10"));
            nameValuePairs.add(new BasicNameValuePair("from", "mob"));
            nameValuePairs.add(new BasicNameValuePair("pass", "API_PASSWORD_PLACEHOLDER"));
            nameValuePairs.add(new BasicNameValuePair("paged", String.valueOf(pageNumber)));
            nameValuePairs.add(new BasicNameValuePair("action", "get_posts_key"));
            nameValuePairs.add(new BasicNameValuePair("key", searchKey));

            HttpPost httpost = new HttpPost("http://www.foodshare.example/api/postapi.php");
            // The entity is encoded as UTF-8, so search keys with non-ASCII characters reach the
            // server intact.
            httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpClient.execute(httpost);
            if (response != null) {

                String result = EntityUtils.toString(response.getEntity());
                JSONObject jsonobject = new JSONObject(result);

                // Throws, and so gives null, if "posts" is missing. An empty array gives an empty
                // list, which still replaces the adapter.
                JSONArray dataArray = jsonobject.getJSONArray("posts");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject postObject = dataArray.getJSONObject(i);
                    Post newPost = new Post();
                    // ID, UserID, comments_number, share_number and userislike are read as ints
                    // and throw if not convertible. likes_number is kept as a string.
                    newPost.setPostId(postObject.getInt("ID"));

                    newPost.setUserId(postObject.getInt("UserID"));

                    newPost.setUserName(postObject.getString("UserName"));

                    newPost.setDisplayName(postObject.getString("DisplayName"));

                    newPost.setPostDate(postObject.getString("post_date"));

                    newPost.setPostDateGmt(postObject.getString("post_date_gmt"));

                    newPost.setPostTitle(postObject.getString("post_title"));

                    newPost.setPostImageSrc(postObject.getString("post_imgsrc"));

                    newPost.setPostImageThumb(postObject.getString("post_imgsrc_thumb"));

                    newPost.setLikesNumber(postObject.getString("likes_number"));

                    newPost.setCommentsNumber(postObject.getInt("comments_number"));

                    newPost.setShareNumber(postObject.getInt("share_number"));

                    newPost.setUserThumbImageLink(postObject.getString("UserThumbImageLink"));

                    newPost.setUserIsLike(postObject.getInt("userislike"));

                    // Both the int "userislike" and the string "userisliket" are copied, as
                    // separate fields.
                    newPost.setUserIsLikeIt(postObject.getString("userisliket"));

                    newPost.setPublishSince(postObject.getString("since"));

                    feedsPost.add(newPost);
                }
                return feedsPost;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<Post> result) {
        try {
            // Hidden before checking the result, so it disappears on failure too.
            rootView.findViewById(R.id.newsfeed_progressbar).setVisibility(View.GONE);
            if (result != null) {
                ListView newFeedsListView = (ListView) rootView.findViewById(R.id.newsfeed_listview);
                newFeedsListView.setOnScrollListener(myFragment);
                // The adapter is built with the fragment's activity, so it relies on the fragment
                // still being attached when the task finishes.
                NewsFeedAdapter newsFeedAdapter = new NewsFeedAdapter(myFragment
                        .getActivity(), R.id.action_login, result);
                newFeedsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        PostDetailsFragment fragment = new PostDetailsFragment();
                        Bundle b = new Bundle();
                        // The post is read from the adapter at click time. putSerializable
                        // requires Post to implement Serializable.
                        b.putSerializable("post", (Post) parent.getAdapter().getItem(position));
                        fragment.setArguments(b);
                        FragmentManager fragmentManager = myFragment.getFragmentManager();
                        FragmentTransaction trr = fragmentManager.beginTransaction();
                        // Swaps the details fragment into content_frame, and addToBackStack(null)
                        // lets Back return to the search results.
                        trr.replace(R.id.content_frame, fragment);
                        trr.addToBackStack(null);
                        trr.commit();
                    }
                });
                // The adapter is set after both listeners, and each finished task replaces any
                // earlier adapter.
                newFeedsListView.setAdapter(newsFeedAdapter);
                newFeedsListView.refreshDrawableState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
