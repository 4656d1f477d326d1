/*
 * Builds an untitled, slide-animated dialog for the users who liked a post and hands the dialog
 * and its content view to the GetPostLikes task. This method does not call show() itself. The
 * latest dialog is kept in a static field that getCurrentDialog returns.
 */
package com.cyroria.viewclasses;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cyroria.retrivedata.GetPostLikes;
import com.cyroria.sufraty.MainActivity;
import com.cyroria.sufraty.R;

public class LikesDialog {
	
	/**
	 * This field is replaced on every showDialog call and is null until the first one.
	 */
	private static Dialog dialog;
	public void showDialog(int postid){
		MainActivity.getCurrentActivty().showNewsFeedProgress();
		dialog = new Dialog(MainActivity.getCurrentActivty(), R.style.DialogSlideAnim);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = MainActivity.getCurrentActivty().getLayoutInflater().inflate(R.layout.likes_dialog_layout, null, false);
		new GetPostLikes(dialog, v, postid).execute("");
		dialog.setContentView(v);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.likes_dialog);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(params);
		dialog.setCancelable(true);
		DisplayMetrics metrics = MainActivity.getCurrentActivty().getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Sizes the window in pixels from the screen, so a 1080 by 1920 display gives a 1060 by
		// 1750 dialog.
		dialog.getWindow().setLayout(width-20, height-170);
	}

	public static Dialog getCurrentDialog(){
		return dialog;
	}
}
