/*
 * Shows a dialog that edits a post's ingredients, description and category, pre-filled from the
 * arguments. Save passes the edited text, the spinner position and the post id to the SavePost
 * task, then dismisses the dialog. The latest dialog is kept in a static field that
 * getCurrentDialog returns.
 */
package com.cyroria.viewclasses;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyroria.actions.SavePost;
import com.cyroria.sufraty.MainActivity;
import com.cyroria.sufraty.R;

public class PostEditDialog {
	
	private static Dialog dialog;
	public void showDialog(final int postid, String ing, String desc, int i){
		MainActivity.getCurrentActivty().showNewsFeedProgress();
		dialog = new Dialog(MainActivity.getCurrentActivty(), R.style.DialogSlideAnim);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View vv = MainActivity.getCurrentActivty().getLayoutInflater().inflate(R.layout.postedit_layout, null, false);
		((EditText)vv.findViewById(R.id.post_ingredients)).setText(ing);
		((EditText)vv.findViewById(R.id.post_description)).setText(desc);
		Spinner categorySpinner = (Spinner)vv.findViewById(R.id.post_spinner);
		// map the stored category id to its spinner position
		if(i == 11)
			i = 1;
		else if(i == 8)
			i= 2;
		else if(i == 12)
			i= 3;
		else if(i == 10)
			i = 4;
		else if(i == 14)
			i = 5;
		else if(i == 17)
			i= 6;
		else if(i == 13)
			i= 7;
		else if(i == 9)
			i= 8;
		else if(i == 15)
			i = 9;
		else if(i ==16)
			i = 10;
		// Ids 8 to 17 are remapped to positions 1 to 10, so 12 becomes 3. Any other value is used
		// as the position unchanged, so 0 selects the first entry.
		categorySpinner.setSelection(i);
		dialog.setContentView(vv);
		
		vv.findViewById(R.id.action_save_post).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					MainActivity.getCurrentActivty().showNewsFeedProgress();
					String recipeIngredients = ((EditText) vv.findViewById(R.id.post_ingredients)).getText().toString();
					String recipeDescription = ((EditText) vv.findViewById(R.id.post_description)).getText().toString();
					Spinner categorySpinner = (Spinner)vv.findViewById(R.id.post_spinner);
					// SavePost receives the spinner position, not the original category id, so a
					// post saved at position 3 carries 3.
					new SavePost(recipeIngredients, recipeDescription, categorySpinner.getSelectedItemPosition(), postid).execute("");
					// The dialog closes as soon as the task starts, without waiting for the task
					// to finish.
					dialog.dismiss();
				}catch(Exception ee){
					ee.printStackTrace();
				}
			}
		});
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.likes_dialog);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(params);
		dialog.setCancelable(true);
		DisplayMetrics metrics = MainActivity.getCurrentActivty().getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// The window is sized in pixels from the screen, 20 narrower and 170 shorter than the
		// display.
		dialog.getWindow().setLayout(width-20, height-170);

		dialog.show();
	}

	public static Dialog getCurrentDialog(){
		return dialog;
	}
}
