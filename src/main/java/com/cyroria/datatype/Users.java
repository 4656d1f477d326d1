package com.cyroria.datatype;

import java.io.Serializable;

/**
 * A person of the app: the signed-in user's contacts, followers, suggestions and the author of a
 * post. Travels in Bundles under "id", so it is Serializable.
 */
public class Users implements Serializable {

	/**
	 * The value is fixed so that serialized Users stay readable after compatible changes, such as
	 * added fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The id is 0 until it is set.
	 */
	private int userID;
	private String userName;
	private String displayName;
	/**
	 * A link to the thumb image, kept as text. It is loaded elsewhere.
	 */
	private String userThumbImageLink;
	// "yes" when the signed-in user follows this person, "no" otherwise.
	private String followerFollow;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getUserThumbImageLink() {
		return userThumbImageLink;
	}

	public void setUserThumbImageLink(String userThumbImageLink) {
		this.userThumbImageLink = userThumbImageLink;
	}

	public String getFollowerFollow() {
		return followerFollow;
	}

	public void setFollowerFollow(String followerFollow) {
		// Only "yes" and "no" carry meaning, but the setter stores any string.
		this.followerFollow = followerFollow;
	}
}
