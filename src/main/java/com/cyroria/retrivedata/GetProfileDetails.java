/*
 * Loads one user's profile as JSON on a background thread by posting form fields to the server
 * API, then fills the profile screen's fields on the UI thread. doInBackground picks the id to
 * send, then posts the request and parses the response. onPostExecute hides the loading layout
 * given to the constructor and copies the profile values into views found under rootView. A failed
 * request or unparsable response yields null, which leaves every field unchanged.
 */
package com.cyroria.retrivedata;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroria.sufraty.R;
import com.cyroria.viewclasses.ProfileClass;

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
 * The AsyncTask parameters are never read; the result is the parsed response object, or null on
 * any failure.
 */
public class GetProfileDetails extends AsyncTask<Object, Object, JSONObject> {


    /**
     * Supplies the Context for preferences and is the parent under which every profile view id is
     * looked up.
     */
    private View rootView;
    private RelativeLayout relativeLayout;
    /**
     * 0 selects the user id stored in preferences; any other value is sent as given.
     */
    private int userId;


    public GetProfileDetails(View view, RelativeLayout relativeLayout, int userId) {


        this.rootView = view;
        this.relativeLayout = relativeLayout;
        this.userId = userId;
    }


    @Override
    protected JSONObject doInBackground(Object... params) {


        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // The capacity of 2 is only a starting size; four pairs are added and the list grows
            // as needed.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());

            // A user id of 0 means the profile of the logged-in user
            if (userId == 0) {
                // If "userid" was never stored, getInt returns -1 and "-1" is sent. For example,
                // with userId 0 and a stored userid of 42, the server receives userID=42.
                nameValuePairs.add(new BasicNameValuePair("userID", String.valueOf(pref.getInt("userid", -1))));
            } else {
                nameValuePairs.add(new BasicNameValuePair("userID", String.valueOf(userId)));
            }
            nameValuePairs.add(new BasicNameValuePair("from", "mob"));
            nameValuePairs.add(new BasicNameValuePair("pass", "API_PASSWORD_PLACEHOLDER"));
            nameValuePairs.add(new BasicNameValuePair("action", "getUserProfile"));
            HttpPost httpost = new HttpPost("https://www.foodshare.example/api/postapi.php");
            // No charset is passed here, so the entity uses its default encoding, unlike the
            // search tasks, which pass UTF-8.
            httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpClient.execute(httpost);
            if (response != null) {

                // The whole body is read as text, and a body that is not a JSON object throws
                // inside the try, so the method returns null.
                String result = EntityUtils.toString(response.getEntity());
                return new JSONObject(result);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when an exception was caught or execute returned no response.
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        try {
            // The try lets a null layout be ignored silently, so the field updates below still
            // run.
            relativeLayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }

        if (result != null) {
            try {
                // Each getString throws if its key is missing. Fields set before a missing key
                // keep their new values, and the ones after it keep their old values.
                TextView textDescription = (TextView) rootView.findViewById(R.id.profile_description);
                textDescription.setText(result.getString("description"));

                EditText displayname = (EditText) rootView.findViewById(R.id.profile_displayname);
                displayname.setText(result.getString("display_name"));


                EditText editTextFacebook = (EditText) rootView.findViewById(R.id.profile_facebook);
                editTextFacebook.setText(result.getString("user_facebook"));


                EditText editTextTwitter = (EditText) rootView.findViewById(R.id.profile_twitter);
                editTextTwitter.setText(result.getString("user_twitter"));

                EditText editTextUserName = (EditText) rootView.findViewById(R.id.profile_username);
                editTextUserName.setText(result.getString("user_name"));

                EditText editTextEmail = (EditText) rootView.findViewById(R.id.profile_email);
                editTextEmail.setText(result.getString("user_email"));

                EditText editTextMobileNumber = (EditText) rootView.findViewById(R.id.profile_mobilenumber);
                editTextMobileNumber.setText(result.getString("mobile_number"));

                // Stores the loaded username in a static field of ProfileClass. This line runs
                // only if every earlier key was present.
                ProfileClass.oldUserName = result.getString("user_name");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
