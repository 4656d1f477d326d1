/*
 * Loads one page of comments for a post off the UI thread and shows it on the post details screen.
 * doInBackground posts the stored user id, post id and page number, and turns the returned
 * CommnetsArray into Comment objects. onPostExecute hides the spinner and replaces the post's
 * cached comments in SQLite with this page. It then sorts the comments newest first and binds them
 * to comments_listView, with the fragment as scroll listener. Any failure yields null, which
 * leaves the list and the cache untouched.
 */
package com.cyroria.retrivedata;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.cyroria.Utilities.SQLiteClass;
import com.cyroria.Utilities.Utils;
import com.cyroria.arrayadpters.CommentsArrayAdapter;
import com.cyroria.datatype.Comment;
import com.cyroria.fragments.PostDetailsFragment;
import com.cyroria.sufraty.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

public class GetCommentsList extends AsyncTask<Object, Object,List<Comment>>
{
	/**
	 * Used from both threads: its context reads preferences in the background, and its views are
	 * updated afterwards.
	 */
	private View rootView;
	private int pageNumber;
	private PostDetailsFragment myFragment;
	private int postID;
	public GetCommentsList(View rootView,int pageNumber,PostDetailsFragment postDetailsFragment,int postid){
		this.rootView = rootView;
		this.pageNumber = pageNumber;
		this.myFragment = postDetailsFragment;
		this.postID = postid;
	}
	@Override
 	protected List<Comment> doInBackground(Object... arg0) {
			List<Comment> commentsList = new ArrayList<Comment>();
        	try
			{
				DefaultHttpClient client = new DefaultHttpClient();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());			
				// Sends -1 when no user id has been stored.
				nameValuePairs.add(new BasicNameValuePair("userID", String.valueOf(pref.getInt("userid",-1))));
				// The page size is fixed at 10 comments.
				nameValuePairs.add(new BasicNameValuePair("commentsPerPage", "10"));
				nameValuePairs.add(new BasicNameValuePair("postID", String.valueOf(postID)));
				nameValuePairs.add(new BasicNameValuePair("from","mob"));
				nameValuePairs.add(new BasicNameValuePair("pass","API_PASS_PLACEHOLDER"));
				nameValuePairs.add(new BasicNameValuePair("pageNumber", String.valueOf(pageNumber)));
				nameValuePairs.add(new BasicNameValuePair("action", "getCommentsList"));
			    HttpPost httpost = new HttpPost("https://www.recipes.example/api/postapi.php");
			    httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			    HttpResponse response = client.execute(httpost);
				if(response != null){
					String CommentData =EntityUtils.toString(response.getEntity());					    
					JSONObject jObject = new JSONObject(CommentData);				
					// The key spelling must match the server's; if it is absent, the exception
					// path returns null.
					JSONArray  dataArray = jObject.getJSONArray("CommnetsArray");
					// An empty array gives an empty, non-null list, which still clears the cached
					// comments and shows an empty list.
					for(int i = 0 ; i < dataArray.length() ;i++)
					{
						JSONObject commentObject = dataArray.getJSONObject(i);
						Comment comm = new Comment();
						comm.setAutherName(commentObject.getString("autherName"));
						comm.setAutherId(commentObject.getInt("autherID"));
						comm.setAutherThumb(commentObject.getString("autherThumImageLink"));
						comm.setCommentDate(commentObject.getString("commentDate"));
						// Seconds elapsed since the comment was posted; CustomComparator sorts on
						// this value.
						comm.setCommentSince(commentObject.getInt("commentTimeDifferenceFromNowInseconds"));
						comm.setCommentContent(commentObject.getString("commentBoday"));
						commentsList.add(comm);				    
				    }	
					return commentsList;
				}else{
			    	return null;
			    }
			}
			catch(Exception ex)
			{    
				// Failures return null without logging, so nothing is shown or cached.
				return null;
			}
		}
		
	    @Override 
	    protected void onPostExecute(List<Comment> response)
	    {
	    	try{
		    	// Kept in its own try so that a missing spinner view cannot stop the list update.
		    	rootView.findViewById(R.id.details_progressbar).setVisibility(View.GONE);
		    }catch(Exception e){}
	    	try{
	    		if(response != null)
	    		{
	    			//add to DB
	    			SQLiteClass db = new SQLiteClass(rootView.getContext());
	        		db.open();
	        		// Delete-then-insert means the cache holds only the latest fetched page:
	        		// loading page 2 drops the rows stored for page 1.
	        		db.deleteComments(postID);
			    	for(int i = 0 ;i<response.size(); i++){
			    		db.addComment(response.get(i),postID);
			    		
			    	}
			    	db.close();
					ListView commentsListView = (ListView)rootView.findViewById(R.id.comments_listView);
					// The fragment is passed as an OnScrollListener, so it receives scroll events
					// for this list.
					commentsListView.setOnScrollListener(myFragment);
					// Sorting happens after saving, so the database keeps the server's order while
					// the screen shows newest first; the list is sorted in place.
					Collections.sort(response, new CustomComparator());
		    		CommentsArrayAdapter adapter = new CommentsArrayAdapter(rootView.getContext(),R.id.action_login, response);
		    		commentsListView.setAdapter(adapter);
		    		Utils.setListViewHeightBasedOnChildren(commentsListView);
		    	}
			}catch(Exception e){e.printStackTrace();
			}	
    	}
	/**
	 * Orders by seconds since posting, ascending, so a comment 30 seconds old comes before one
	 * 3600 seconds old. Values are compared rather than subtracted, which avoids int overflow.
	 */
	public class CustomComparator implements Comparator<Comment> {
	    @Override
	    public int compare(Comment o1, Comment o2) {
	    	int since_o1 = o1.getCommentSince();
	    	int since_o2 = o2.getCommentSince();
	        if (since_o1 > since_o2) {
	            return 1;
	        } else if (since_o1 < since_o2) {
	            return -1;
	        } else if (since_o1 == since_o2) {
	            return 0;
	        }
	        return 0;
	    }
	}
}
