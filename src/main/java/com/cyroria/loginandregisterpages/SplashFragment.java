/*
 * Builds the splash screen's three buttons. Two of them start the email registration screen or the
 * login screen directly. The third reads the profile of the active Facebook session and passes its
 * fields as string extras to RegisterWithFaceBookActivity. A failure while reading that profile is
 * only printed, so that tap then opens nothing.
 */
package com.cyroria.loginandregisterpages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyroria.sufraty.R;
import com.facebook.Session;

import org.json.JSONObject;

/**
 * The splash screen's buttons: sign in with a social account, register with an email, or log in.
 */
public class SplashFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// container itself.
		View rootView = inflater.inflate(R.layout.splash_layout, container, false);

		rootView.findViewById(R.id.action_emailregister).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(),
								RegisterWithEmailActivity.class));
					}
				});

		rootView.findViewById(R.id.action_openlogin).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}
				});

		rootView.findViewById(R.id.authButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						signInWithSocialAccount();
					}
				});
		return rootView;
	}

	/**
	 * Signs in and hands the profile to the social registration form
	 * (RegisterWithFaceBookActivity). age is the age range as JSON text, whose "min" the form
	 * reads.
	 */
	private void signInWithSocialAccount() {
		try {
			// If openActiveSession or getUser yields null, the next call throws and the catch
			// below takes it, so no form opens.
			Session session = Session.openActiveSession(getActivity());
			JSONObject user = session.getUser();
			Intent intent = new Intent(getActivity(),
					RegisterWithFaceBookActivity.class);
			// getString and getJSONObject throw JSONException when a key is absent, so a profile
			// lacking any one of these ten keys ends in the catch and the form never starts.
			intent.putExtra("username", user.getString("username"));
			intent.putExtra("displayname", user.getString("name"));
			intent.putExtra("email", user.getString("email"));
			intent.putExtra("firstname", user.getString("first_name"));
			intent.putExtra("lastname", user.getString("last_name"));
			intent.putExtra("id", user.getString("id"));
			intent.putExtra("link", user.getString("link"));
			intent.putExtra("birthday", user.getString("birthday"));
			intent.putExtra("age", user.getJSONObject("age_range").toString());
			intent.putExtra("gender", user.getString("gender"));
			startActivity(intent);
		} catch (Exception e) {
			// The user stays on the splash screen and no message is shown.
			e.printStackTrace();
		}
	}
}
