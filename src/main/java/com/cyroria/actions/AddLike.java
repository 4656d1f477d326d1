package com.cyroria.actions;

import android.content.Context;

/**
 * Likes a post: the same request as RemoveLike under the action addLike.
 */
public class AddLike extends RemoveLike{

	public AddLike(int postid, Context context)
	{
		super(postid, context);
		// This is assigned after super(), so it is the action in place once construction ends.
		action = "addLike";
	}
}
