package com.cyroria.actions;

import com.cyroria.sufraty.MainActivity;

/**
 * Deletes the signed-in user's post: the same request as RemoveLike under the action deletepost.
 */
public class DeletePost extends RemoveLike{

	public DeletePost(int postid)
	{
		super(postid, MainActivity.getCurrentActivty());
		// This is assigned after super(), so it is the action in place once construction ends.
		action = "deletepost";
	}
}
