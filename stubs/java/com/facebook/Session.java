/*
 * Stand-in for the social sign-in SDK's Session (package com.facebook), which the app uses to sign
 * a user in through the social network and to read that user's profile. No sign-in service is
 * rebuilt here: opening a session signs in one fixed stand-in account, without network. Its
 * display name is longer than 6 characters, as the app's registration form requires.
 */
package com.facebook;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {

	private static Session activeSession;

	private boolean opened;
	private boolean closed;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Opens a session signed in as the stand-in account, makes it the active one and returns it.
	 */
	public static Session openActiveSession(Context context) {
		Session session = new Session(context);
		session.opened = true;
		setActiveSession(session);
		return session;
	}

	public boolean isClosed() {
		return closed;
	}

	public void closeAndClearTokenInformation() {
		opened = false;
		closed = true;
	}

	/**
	 * The signed-in profile, or null when this session is not open.
	 */
	public JSONObject getUser() {
		if (!opened) {
			return null;
		}
		try {
			JSONObject user = new JSONObject();
			user.put("username", "samplecook");
			user.put("name", "Sample Cook");
			user.put("email", "samplecook@example.com");
			user.put("first_name", "Sample");
			user.put("last_name", "Cook");
			user.put("id", "100000000000001");
			user.put("link", "http://social.example/samplecook");
			user.put("birthday", "01/15/1990");
			user.put("age_range", new JSONObject().put("min", 21));
			user.put("gender", "female");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
