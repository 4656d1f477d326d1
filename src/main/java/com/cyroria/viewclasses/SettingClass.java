/*
 * Builds the settings screen and its language chooser. getView inflates the layout into the static
 * rootView and shows the language stored under the "language" preference, defaulting to "English".
 * It also sets up a button that opens a single-choice dialog. Picking an item saves it, updates
 * the label on that same rootView, switches the resources' locale and asks the current
 * MainActivity to refresh its main view.
 */
package com.cyroria.viewclasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.cyroria.sufraty.MainActivity;
import com.cyroria.sufraty.R;

import java.util.Locale;

public class SettingClass {
	
	/**
	 * Static, so the dialog callback reads the view from the latest getView call; a later call
	 * replaces it.
	 */
	static View rootView;

	public static View getView(final Activity activity) {

		rootView = activity.getLayoutInflater().inflate(R.layout.setting_layout, null, false);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		TextView selectedLan = (TextView)rootView.findViewById(R.id.selected_lan);
		selectedLan.setText(pref.getString("language", "English"));

		rootView.findViewById(R.id.action_changelanguage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CharSequence[] items = {"English","عربي"};
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// -1 means no item starts out checked, even for the language already saved.
				builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
						
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
						SharedPreferences.Editor ed = pref.edit();
						ed.putString("language", items[item].toString());
						// commit writes synchronously, so the getString two lines below already
						// returns the new choice.
						ed.commit();
						TextView selectedLan = (TextView)rootView.findViewById(R.id.selected_lan);
						selectedLan.setText(pref.getString("language", "English"));
						
						// Maps each of the two offered labels to a locale code, "ar" or "en",
						// before updating the configuration.
						if(items[item].toString().equalsIgnoreCase("عربي")){
								Resources res = activity.getResources();
								DisplayMetrics dm = res.getDisplayMetrics();
								Configuration conf = res.getConfiguration();
								conf.locale = new Locale("ar");
								res.updateConfiguration(conf, dm);
						}else if(items[item].toString().equalsIgnoreCase("english")){
								Resources res = activity.getResources();
								DisplayMetrics dm = res.getDisplayMetrics();
								Configuration conf = res.getConfiguration();
								conf.locale = new Locale("en");
								res.updateConfiguration(conf, dm);
						}
						// The refresh comes after the locale change, so the redrawn views load
						// strings in the chosen language.
						MainActivity.getCurrentActivty().refreshMainView();

						dialog.dismiss();
				    }
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {// User cancelled the dialog
					}
				}).show();
			}
		});
		return rootView;
	}
}
