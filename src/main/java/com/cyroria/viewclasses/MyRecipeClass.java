/*
 * Builds the view that lists the user's own recipes. With a connection it shows the progress
 * overlay and leaves filling the view to the GetMyRecipe task. Without one it hides the overlay
 * and fills the grid at once from posts cached by SQLiteClass. Tapping a cached post opens its
 * details.
 */
package com.cyroria.viewclasses;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.cyroria.Utilities.ConnectionDetector;
import com.cyroria.Utilities.SQLiteClass;
import com.cyroria.arrayadpters.MyRecipeArrayAdapter;
import com.cyroria.datatype.Post;
import com.cyroria.fragments.PostDetailsFragment;
import com.cyroria.fragments.UserInformationFragment;
import com.cyroria.retrivedata.GetMyRecipe;
import com.cyroria.sufraty.R;

import java.util.ArrayList;

public class MyRecipeClass {

	public static View getView(final Activity context, RelativeLayout mainProgress, final UserInformationFragment profile, int userId){
		View rootView = context.getLayoutInflater().inflate(R.layout.myrecipe_layout, null, false);
		mainProgress.setVisibility(View.VISIBLE);
		ConnectionDetector con = new ConnectionDetector(context);
		if(con.isConnectingToInternet()){
			// The task receives the root view, the progress layout and the profile, so it can fill
			// them in after this method has already returned rootView empty.
			new GetMyRecipe(rootView, 1,mainProgress,profile, userId).execute("");
		}else{
			mainProgress.setVisibility(View.GONE);
			SQLiteClass db = new SQLiteClass(context);
			// The database stays open only for this single read and is closed before the grid is
			// built.
			db.open();
			ArrayList<Post> array = db.getMyrecipePosts();
			db.close();
			GridView listView = (GridView)rootView.findViewById(R.id.myrecipe_grdiview);
			MyRecipeArrayAdapter adapter = new MyRecipeArrayAdapter(rootView.getContext(), R.id.action_login, array);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					PostDetailsFragment fragment = new PostDetailsFragment();
					Bundle b= new Bundle();
					// The tapped Post goes into the fragment arguments, serialized under the key
					// "post".
					b.putSerializable("post", (Post)parent.getAdapter().getItem(position));
					fragment.setArguments(b);

					FragmentManager fragmentManager = context.getFragmentManager();
					FragmentTransaction trr = fragmentManager.beginTransaction();
					trr.replace(R.id.content_frame, fragment);
					// Adding the transaction to the back stack lets Back return to this grid
					// instead of leaving the screen.
					trr.addToBackStack(null);
					trr.commit();
				}
			});
			listView.setAdapter(adapter);
		}
		return rootView;
	}
}
