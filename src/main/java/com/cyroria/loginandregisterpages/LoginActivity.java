/*
 * Signs a user in: the login button reads the name and password, shows a progress bar and runs
 * ckeckLoginUserAndPasswords, which posts them as a UTF-8 form to the accounts API and parses the
 * JSON reply. When the status is not -1, the reply's status, userid, display_name and
 * UserThumbImageLink go into default shared preferences, where the profile screen reads them
 * later. The task then returns a non-null result, and onPostExecute opens MainActivity and closes
 * both this activity and the splash activity. Any other outcome, a network or parse error
 * included, shows the wrong-username-or-password toast.
 */
package com.cyroria.loginandregisterpages;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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

public class LoginActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);

		configureLoginViews();
	}

	private void configureLoginViews() {
		findViewById(R.id.action_forgetpassword).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The forgot-password link opens a web page in the browser rather than a
						// screen of the app.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.recipes-app.example/login-lpw/"));
						startActivity(browserIntent);
					}
				});

		findViewById(R.id.action_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The connection is checked before the progress bar is shown, so it never
						// appears while offline.
						ConnectionDetector conDetector = new ConnectionDetector(getBaseContext());
					    if (conDetector.isConnectingToInternet()) {
					    	findViewById(R.id.login_progressbar).setVisibility(View.VISIBLE);
					    	String loginName = ((EditText)findViewById(R.id.login_useroremail)).getText().toString();
					    	String password = ((EditText)findViewById(R.id.login_password)).getText().toString();
							new ckeckLoginUserAndPasswords(loginName,password).execute("");
					    } else {
							Toast.makeText(getBaseContext(), "You are not connected to internet !!", Toast.LENGTH_LONG).show();
					    }
					}
				});
	}

	/**
	 * The execute argument is ignored; the name and password travel in the fields set by the
	 * constructor.
	 */
	public class ckeckLoginUserAndPasswords extends AsyncTask<Object, Object, Object> {
		String loginName;
		String password;
		public ckeckLoginUserAndPasswords(String loginName,String password) {
			this.loginName = loginName;
			this.password = password;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse response;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			    nameValuePairs.add(new BasicNameValuePair("loginname", loginName));
			    nameValuePairs.add(new BasicNameValuePair("password", password));
			    nameValuePairs.add(new BasicNameValuePair("from", "mob"));
			    nameValuePairs.add(new BasicNameValuePair("pass", "API_PASS_PLACEHOLDER"));
			    nameValuePairs.add(new BasicNameValuePair("action", "LoginNormally"));
	
				HttpPost httpost = new HttpPost("https://www.recipes-app.example/api/accountsapi.php");
			    // Sent as UTF-8, as registration is, so non-Latin names and passwords match.
			    httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				
			    response = httpClient.execute(httpost);
				
				// A reply without a "status" key, or with a body that is not JSON, throws, and the
				// empty catch turns that into a null result.
				if (response != null) {
	                JSONObject post = new JSONObject(EntityUtils.toString(response.getEntity()));
					int status = post.getInt("status");
					// A status of -1 means the login failed; any other value is stored as it is.
					if (status != -1) {
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
						SharedPreferences.Editor edit = pref.edit();
						edit.putInt("status", status);
						edit.putInt("userid", post.getInt("userid"));
						edit.putString("display_name", post.getString("display_name"));
						edit.putString("UserThumbImageLink", post.getString("UserThumbImageLink"));
						// commit writes synchronously on this background thread, so the
						// preferences are in place before onPostExecute starts MainActivity.
						edit.commit();
						
						// Only null versus non-null matters to onPostExecute; the object carries
						// no data.
						return new Object();
					}
				}
			} catch (Exception e1) {
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The progress bar is hidden for both outcomes.
			findViewById(R.id.login_progressbar).setVisibility(View.GONE);
			try {
			 	if(result != null) {
			 		startActivity(new Intent(LoginActivity.this, MainActivity.class));
			 		LoginActivity.this.finish();
			 		// SplashActivity.currentActivity is a static reference; if this call throws,
			 		// the empty catch swallows it after this activity has already finished.
			 		SplashActivity.currentActivity.finish();
			 	}	
			 	else
					Toast.makeText(getBaseContext(), "Wrong username or password !!", Toast.LENGTH_LONG).show();
	        } catch (Exception e) {
	        }
		}
	}

}
