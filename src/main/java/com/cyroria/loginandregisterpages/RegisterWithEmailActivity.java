/*
 * Creates an account by email: the register button checks the form locally, shows a progress bar
 * and runs CreateUserFromEmail, which posts the fields as a UTF-8 form to the accounts API and
 * parses the JSON reply. When the status is not -1, the status and the new id from the reply,
 * along with the typed display name and a thumbnail link of "-1", go into default shared
 * preferences under the same keys the login screen uses. A non-null result then opens MainActivity
 * and closes this activity and the splash activity. A null result, which also covers network and
 * parse errors, shows the already-registered toast.
 */
package com.cyroria.loginandregisterpages;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroria.Utilities.ConnectionDetector;
import com.cyroria.sufraty.MainActivity;
import com.cyroria.sufraty.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegisterWithEmailActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.register_with_email_layout);
	    
	    configureView();
	}
	
	private void configureView() {
		TextView acceptTerms = (TextView)findViewById(R.id.email_acceptterms);
		// The HTML markup colors the word "Terms" inside the label.
		acceptTerms.setText(Html.fromHtml("Accept the <font color='#ad1917' >Terms</font> of use."));
		
		acceptTerms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// email_acceptterms is a CheckBox, which flips itself on each click; the click also
				// opens the terms page.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.recipes-app.example/term/"));
				startActivity(browserIntent);
			}
		});
		
		findViewById(R.id.action_register).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Offline, the form is not checked at all; only the connection toast is
						// shown.
						ConnectionDetector conDetector = new ConnectionDetector(getBaseContext());
					    if (conDetector.isConnectingToInternet()) {
					    	String userName = ((EditText)findViewById(R.id.registeremail_username)).getText().toString();
					    	String password = ((EditText)findViewById(R.id.registeremail_password)).getText().toString();
					    	String email = ((EditText)findViewById(R.id.registeremail_email)).getText().toString();
					    	String phone = ((EditText)findViewById(R.id.registeremail_mobilenumber)).getText().toString();
					    	String displayName = ((EditText)findViewById(R.id.registeremail_displayname)).getText().toString();
					    	
					    	// Both the password and the display name must be at least 7
					    	// characters, since the check is strictly greater than 6, and the terms
					    	// must be accepted. Username, email and phone are not checked here.
					    	if(password.length() > 6 && displayName.length() > 6
					    			&& ((CheckBox)findViewById(R.id.email_acceptterms)).isChecked()) {
						    	// The progress bar appears only once the local checks pass and the
						    	// request is about to start.
						    	findViewById(R.id.register_progressbar).setVisibility(View.VISIBLE);
							    new CreateUserFromEmail(userName,password,email,phone,displayName).execute("");
					    	} else {
					    		Toast.makeText(getBaseContext(), "Check your data !!", Toast.LENGTH_LONG).show();
					    	}
					    } else {
							Toast.makeText(getBaseContext(), "You are not connected to internet !!", Toast.LENGTH_LONG).show();
					    }
					}
				});
	}
	
	public class CreateUserFromEmail extends AsyncTask<Object, Object, Object> {
		/**
		 * The fields hold the form values captured at click time; the execute argument is ignored.
		 */
		String userName,password,email,phone,displayName;
		public CreateUserFromEmail(String userName,String password, String email, String phone,
				String displayName) {
			this.userName = userName;
			this.password = password;
			this.displayName = displayName;
			this.email = email;
			this.phone = phone;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse response;
				// Eight fields are sent: the five form values plus the source, pass and action
				// markers.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			    nameValuePairs.add(new BasicNameValuePair("display_name", displayName));
			    nameValuePairs.add(new BasicNameValuePair("password", password));
			    nameValuePairs.add(new BasicNameValuePair("email", email));
			    nameValuePairs.add(new BasicNameValuePair("phone", phone));
			    nameValuePairs.add(new BasicNameValuePair("username", userName));
			    nameValuePairs.add(new BasicNameValuePair("from", "mob"));
			    nameValuePairs.add(new BasicNameValuePair("pass", "API_PASS_PLACEHOLDER"));
			    nameValuePairs.add(new BasicNameValuePair("action", "NewUserWithMail"));
				HttpPost httpost = new HttpPost("https://www.recipes-app.example/api/accountsapi.php");
				httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
			    response = httpClient.execute(httpost);
				
				if (response != null) {
	                JSONObject post = new JSONObject(EntityUtils.toString(response.getEntity()));
					int status = post.getInt("status");
					// A status of -1 means the account was not created, and the method falls
					// through to return null.
					if (status != -1) {
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
						SharedPreferences.Editor edit = pref.edit();
						edit.putInt("status", status);
						// The new id is read from the "UserID" key, while login reads "userid";
						// both are stored under "userid".
						edit.putInt("userid", post.getInt("UserID"));
						// The stored display name is the one typed into the form, not a value from
						// the reply, and "-1" is stored as the thumbnail link.
						edit.putString("display_name", displayName);
						edit.putString("UserThumbImageLink", "-1");
						// commit is synchronous, so the preferences are written before
						// onPostExecute opens MainActivity.
						edit.commit();
						
						return new Object();
					}
				}
			} catch (Exception e1) {
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The progress bar is hidden whether registration succeeded or not.
			findViewById(R.id.register_progressbar).setVisibility(View.GONE);
			try {
			 	if(result != null) {
			 		startActivity(new Intent(RegisterWithEmailActivity.this, MainActivity.class));
					RegisterWithEmailActivity.this.finish();
					SplashActivity.currentActivity.finish();
			 	} else {
					// Every null result shows this message, including failed requests and
					// unreadable replies, not only existing accounts.
					Toast.makeText(getBaseContext(), "User alrady registered !!", Toast.LENGTH_LONG).show();
			 	}
	        } catch (Exception e) {
	        }
		}
	}

}
