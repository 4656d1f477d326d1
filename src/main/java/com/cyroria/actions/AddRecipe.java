/*
 * Reads the saved recipe photo from imageFolder/imageName.jpg, sends it with the recipe fields as
 * one URL-encoded form off the UI thread, and yields true only when the server's JSON reply has
 * status 1. onPostExecute turns that Boolean into the text of the notification. The signed-in
 * user's id is read from default shared preferences under "userid", so the view's context must
 * still be reachable when the task runs.
 */
package com.cyroria.actions;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.cyroria.sufraty.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Publishes a new recipe with its saved photo, then replaces the upload notification (id 123456,
 * shown by AddRecipeFragment) with the outcome.
 */
public class AddRecipe extends AsyncTask<Object, Object, Boolean>{

	private View rootView;
	private String recipeTitle;
	private String recipeIngredients;
	private String recipeDescription;
	private int category;
	private String imageName;
	private String imageFolder;
	private Location lastLocation;

	public AddRecipe(View rootView, String title, String ingredients, String description, int categoryPosition, String imageName, String imageFolder, Location lastLocation)
	{
		this.rootView = rootView;
		recipeTitle = title;
		recipeIngredients = ingredients;
		recipeDescription = description;
		category = categoryPosition;
		this.imageName = imageName;
		this.imageFolder = imageFolder;
		this.lastLocation = lastLocation;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		try
		{
			// read the saved photo
			FileInputStream in = new FileInputStream(new File(imageFolder, imageName + ".jpg"));
			// The whole file is buffered in memory in 8 KiB chunks; read returns -1 at end of
			// file, which ends the loop.
			ByteArrayOutputStream photo = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while((read = in.read(buffer)) != -1)
			{
				photo.write(buffer, 0, read);
			}
			in.close();

			DefaultHttpClient client = new DefaultHttpClient();

	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

	        nameValuePairs.add(new BasicNameValuePair("action", "addpost"));
	        nameValuePairs.add(new BasicNameValuePair("title", recipeTitle));
	        nameValuePairs.add(new BasicNameValuePair("ingrediant", recipeIngredients));
	        nameValuePairs.add(new BasicNameValuePair("prepare", recipeDescription));
	        // The category arrives as a list position and is turned into the id the server expects
	        // by SavePost.toCategoryId.
	        nameValuePairs.add(new BasicNameValuePair("catagory", new StringBuilder().append(SavePost.toCategoryId(category)).toString() ) );
	        // NO_WRAP keeps the Base64 text free of line breaks; the form encoding then escapes
	        // its +, / and = characters.
	        nameValuePairs.add(new BasicNameValuePair("image", Base64.encodeToString(photo.toByteArray(), Base64.NO_WRAP)));
	        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
	        nameValuePairs.add(new BasicNameValuePair("userID", new StringBuilder().append(pref.getInt("userid", -1)).toString()));
	        // Latitude and longitude are sent only when a location was known; otherwise both
	        // fields are left out of the form.
	        if(lastLocation != null)
	        {
	        	nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(lastLocation.getLatitude())));
	        	nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(lastLocation.getLongitude())));
	        }
	        nameValuePairs.add(new BasicNameValuePair("from", "mob"));
			nameValuePairs.add(new BasicNameValuePair("pass", "API_PASSWORD"));

	        HttpPost httpost = new HttpPost("http://www.recipes.example/api/postapi.php");
	        httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

	        HttpResponse response = client.execute(httpost);

	        if(response != null)
	        {
	        	// The body must be a JSON object with an integer "status"; a missing or
	        	// non-integer status throws and ends in the catch, giving false. For example
	        	// {"status":1} yields true and {"status":0} yields false.
	        	JSONObject jsonObject = new JSONObject(EntityUtils.toString(response.getEntity()));
	        	Log.v("add recipe response", jsonObject.toString());
	        	return jsonObject.getInt("status") == 1;
	        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Reached after any exception or a null response, so failures always report false and
		// never null.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result)
    {
		// replace the upload notification with the outcome
        try
        {
        	Context context = rootView.getContext();
        	NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        	Notification notification = new NotificationCompat.Builder(context)
        			.setContentTitle("Sufraty")
        			.setContentText(result ? "Your recipe is published" : "Uploading your recipe failed")
        			.setSmallIcon(R.drawable.appicon)
        			.build();
        	// Posting under the same id 123456 replaces the upload notification instead of adding
        	// a second one.
        	mNotifyManager.notify(123456, notification);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
	}
}
