/*
 * Completes sign-up for a user who arrives with Facebook profile data in the launching Intent's
 * extras. The form is prefilled from those extras and checked when the register button is tapped,
 * then the inner AsyncTask posts it to the accounts API. On success the task writes status, userid
 * and display_name into the default SharedPreferences, which SplashActivity.checkUserLogin reads
 * later. It then opens MainActivity and finishes both this screen and the splash screen through
 * SplashActivity.currentActivity. Pressing back closes and clears the Facebook session.
 */
package com.cyroria.loginandregisterpages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroria.Utilities.ConnectionDetector;
import com.cyroria.sufraty.MainActivity;
import com.cyroria.sufraty.R;
import com.facebook.Session;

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

public class RegisterWithFaceBookActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_with_facebook_layout);
		// The Intent must carry extras: if getExtras() returns null, reading the profile keys
		// below throws.
		configureViewAndDefaultValues(getIntent().getExtras());
	}
	private void configureViewAndDefaultValues(Bundle params) {
		TextView acceptTerms = (TextView)findViewById(R.id.facebook_acceptterms);
		// Only the word "Terms" is coloured, but the whole view is clickable and opens the terms
		// page in whichever app handles ACTION_VIEW for that address.
		acceptTerms.setText(Html.fromHtml("Accept the <font color='#ad1917' >Terms</font> of use."));
		acceptTerms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.recipes.example/term/"));
	    		startActivity(browserIntent);
			}
		});
		//User Data 
		EditText username = (EditText)findViewById(R.id.registerfacebook_username);
		EditText displayname = (EditText)findViewById(R.id.registerfacebook_displayname);
		EditText email = (EditText)findViewById(R.id.registerfacebook_email);
		// These are only starting values; the user may edit them, and the click handler reads the
		// fields again at tap time.
		username.setText(params.getString("username"));
		displayname.setText(params.getString("displayname"));
		email.setText(params.getString("email"));
		findViewById(R.id.action_register).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Connectivity is checked first, so when offline only a toast appears and no
				// request is made.
				ConnectionDetector conDetector = new ConnectionDetector(getBaseContext());
				if(conDetector.isConnectingToInternet()){
					String username = ((EditText)findViewById(R.id.registerfacebook_username)).getText().toString();
					String displayname = ((EditText)findViewById(R.id.registerfacebook_displayname)).getText().toString();
					String email = ((EditText)findViewById(R.id.registerfacebook_email)).getText().toString();
					String passwrod = ((EditText)findViewById(R.id.registerfacebook_password)).getText().toString();
					String mobilenumber = ((EditText)findViewById(R.id.registerfacebook_mobilenumber)).getText().toString();
					// The names, id, link and birthday cannot be edited on this screen; they come
					// straight from the extras when the button is tapped.
					String firstname = getIntent().getExtras().getString("firstname");
					String lastname = getIntent().getExtras().getString("lastname");
					String id = getIntent().getExtras().getString("id");
					String link = getIntent().getExtras().getString("link");
					String birthday = getIntent().getExtras().getString("birthday");
					// Strict greater-than means at least 7 characters: "secret1" passes and
					// "secret" fails, and the display name has the same rule. The terms view is
					// cast to CheckBox here, so the layout must declare it as one. Username, email
					// and mobile number are not checked.
					if(passwrod.length()>6 && displayname.length()>6 && ((CheckBox)findViewById(R.id.facebook_acceptterms)).isChecked()){
						// The spinner is hidden again in onPostExecute whatever the outcome.
						findViewById(R.id.registerfacebook_progressbar).setVisibility(View.VISIBLE);
						// The arguments are positional and must match the constructor's parameter
						// order; the "" passed to execute is ignored by doInBackground.
						new registerWithFaceBookAccount(username,displayname,email,passwrod,mobilenumber,firstname, lastname,id,link,birthday,getIntent().getExtras().getString("age"),getIntent().getExtras().getString("gender")).execute("");
					}else{
						Toast.makeText(getBaseContext(), "Check your data !!", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(getBaseContext(), "You are not connected to internet !!", Toast.LENGTH_LONG).show();
				}
			}
			});
	}
	/**
	 * Signals its outcome only by whether the result is null: any non-null Object means the
	 * account was created.
	 */
	public class registerWithFaceBookAccount extends AsyncTask<Object, Object,Object>{
		String username;
		String displayname;
		String email ;
		String passwrod ;
		String mobilenumber;
		String firstname ;
		String lastname ;
		String id ;
		String link ;
		String birthday ;
		String age;
		String gender;
		 public registerWithFaceBookAccount(String username,String displayname,String email ,String passwrod ,String mobilenumber ,String firstname , String lastname ,String id , String link ,String birthday,String age,String gender){
			 this.username = username;
			this.displayname = displayname;
			this.email = email ;
			this.passwrod = passwrod ;
			this.mobilenumber = mobilenumber;
			this.firstname = firstname ;
			this.lastname =lastname;
			this.id =id;
			this.link =link ;
			this.birthday = birthday;
			this.age = age;
			this.gender = gender;
		 }
		@Override
	 	protected Object doInBackground(Object... arg0) {
	 			// Network errors, malformed JSON and missing keys all land in the catch and return
	 			// null, which shows the failure toast.
	 			try
	 	    	{
	 	            DefaultHttpClient client = new DefaultHttpClient();
	 	    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	 	    		nameValuePairs.add(new BasicNameValuePair("identifier", id));
	 	    		nameValuePairs.add(new BasicNameValuePair("websiteurl", link));
	 	    		nameValuePairs.add(new BasicNameValuePair("password", passwrod));
	 	    		nameValuePairs.add(new BasicNameValuePair("email", email));
	 	    		nameValuePairs.add(new BasicNameValuePair("phone", mobilenumber));
	 	    		nameValuePairs.add(new BasicNameValuePair("username", username));
	 	    		nameValuePairs.add(new BasicNameValuePair("from","mob"));
	 	    		nameValuePairs.add(new BasicNameValuePair("pass","API_PASS_PLACEHOLDER"));
	 	    		nameValuePairs.add(new BasicNameValuePair("firstname", firstname));
	 	    		nameValuePairs.add(new BasicNameValuePair("lastname", lastname));
	 	    		nameValuePairs.add(new BasicNameValuePair("gender", gender));
	 	    		// age must be JSON text with a "min" field: {"min":21} sends age=21. A null or
	 	    		// differently shaped value throws, and registration fails before anything is
	 	    		// sent.
	 	    		JSONObject ageRange = new JSONObject(age);
	 	    		nameValuePairs.add(new BasicNameValuePair("age", ageRange.getString("min")));
	 	    		nameValuePairs.add(new BasicNameValuePair("action", "RegisterUserWithFacebook"));
	 	    		nameValuePairs.add(new BasicNameValuePair("birthday", birthday));
	 	    	    HttpPost httpost = new HttpPost("https://www.recipes.example/api/accountsapi.php");
	 			    // The form is encoded as UTF-8 so that non-ASCII names and passwords reach the
	 			    // server intact.
	 			    httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	 			    HttpResponse response = client.execute(httpost);		    	    
	 				if (response != null)
	 				{
	 					String UserData =EntityUtils.toString(response.getEntity());					    
	 				    Log.v("Error",UserData);
	 				    // The body must be a JSON object with an integer "status". -1 means
	 				    // rejection. Any other status also needs an integer "UserID", or the
	 				    // exception path returns null.
	 				    JSONObject jObject = new JSONObject(UserData);
	 				    int status = jObject.getInt("status");
	 				    if (status == -1)
	 				    	return null;
	 				    // These preference keys are shared: SplashActivity treats status 1 as
	 				    // logged in, and the list tasks send userid to the server.
	 				    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());	
	 			    	SharedPreferences.Editor edit = pref.edit();
	 			    	edit.putInt("status", status);
	 			    	edit.putInt("userid",jObject.getInt("UserID"));
	 			    	// This is built from the extras, not from the edited display-name field,
	 			    	// and String.valueOf turns a missing name into "null". For example, a null
	 			    	// firstname with lastname "Smith" stores "null Smith".
	 			    	edit.putString("display_name",String.valueOf(firstname)+" "+String.valueOf(lastname));
	 			    	edit.putString("UserThumbImageLink", "-1");
	 			    	// commit writes synchronously on this background thread, so the values are
	 			    	// saved before onPostExecute opens MainActivity.
	 			    	edit.commit();    
	 				    return new Object();
	 				}else{
	 			    	return null;
	 			    }
	 	    	}
	 			catch(Exception ex)
	 			{    
	 				ex.printStackTrace();
	 				return null;
	 			}
		}
	    @Override 
	    protected void onPostExecute(Object response)
	    {
	    	// Runs on the UI thread after doInBackground.
	    	findViewById(R.id.registerfacebook_progressbar).setVisibility(View.GONE);
	    	if(response != null){
	    		try{
	    		// Navigation happens before the splash is finished. If currentActivity is null,
	    		// the exception is swallowed after this screen has already closed.
	    		startActivity(new Intent(RegisterWithFaceBookActivity.this,MainActivity.class));
	    		finish();
	    		SplashActivity.currentActivity.finish();
		    	}catch(Exception e){}
	    	}else{
	    		Toast.makeText(getBaseContext(), "Registration failed !!", Toast.LENGTH_LONG).show();
	    	}
	    }
	}	
	@Override
	public void onBackPressed() {
		// super finishes the activity first; the logout still runs afterwards, and any failure in
		// it is ignored.
		super.onBackPressed();
		try{
			callFacebookLogout(getBaseContext());
		}catch(Exception e){}
	}
	public static void callFacebookLogout(Context context) {
        Session session = Session.getActiveSession();
        if (session != null) {

            // An open active session is closed and its cached token cleared; an already closed
            // active session is left alone.
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();   
            }
        } else {

            // With no active session, a new one is built for the context and made active so there
            // is still a session to call closeAndClearTokenInformation on.
            session = new Session(context);
            Session.setActiveSession(session);

            session.closeAndClearTokenInformation();

        }

    }
}
