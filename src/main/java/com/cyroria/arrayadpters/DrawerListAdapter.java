/*
 * Shows navigation drawer rows from a String array, pairing each title with an icon chosen only by
 * its position, from 0 to 8. The order of the titles in the array must therefore match the order
 * of the icons below.
 */
package com.cyroria.arrayadpters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroria.sufraty.R;

public class DrawerListAdapter extends ArrayAdapter<String>{

	private String[] dataList;//declare the list to hold data
	
	public String[] getDataList() {
		return dataList;
	}

	public void setDataList(String[] dataList) {
		this.dataList = dataList;
	}

	public DrawerListAdapter(Context context, int textViewResourceId,
			int drawertext, String[] objects) {
		super(context, textViewResourceId, drawertext, objects);
		this.dataList = objects;
		
	}
	
	@Override
	public String getItem(int position) {
		// Reads from dataList instead of the superclass list, so setDataList changes the title
		// shown at each position. The row count still comes from the array passed to the
		// constructor.
		return dataList[position];
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//Define views from the layout
		View drawerView = convertView;
		if (drawerView == null) {
			drawerView = ((Activity) this.getContext())
					.getLayoutInflater().inflate(R.layout.drawer_list_item, parent, false);
		}
		try{
			//Set text for drawer row
			TextView drawerText = (TextView) drawerView.findViewById(R.id.drawertext);
			drawerText.setText(getItem(position));
			//Set image for drawer row
			ImageView drawerImage = (ImageView) drawerView.findViewById(R.id.drawericon);
			// For example, position 2 gets the profile icon. Positions above 8 get no
			// setImageResource call, so they keep whatever icon the inflated or recycled view
			// already holds.
			if(position == 0){
				drawerImage.setImageResource(R.drawable.new_feed);
			}else if(position == 1){
				drawerImage.setImageResource(R.drawable.recipe);
			}else if(position == 2){
				drawerImage.setImageResource(R.drawable.profile);
			}else if(position == 3){

				drawerImage.setImageResource(R.drawable.ilike);
			}else if(position == 4){

				drawerImage.setImageResource(R.drawable.followers);
			}else if(position == 5){

				drawerImage.setImageResource(R.drawable.following);
			}else if(position == 6){

				drawerImage.setImageResource(R.drawable.sugestion);
			}else if(position == 7){

				drawerImage.setImageResource(R.drawable.invite);
			}else if(position == 8){

				drawerImage.setImageResource(R.drawable.ic_logout);
			}
		}catch(Exception e){
			
		}
		//Return View
		return drawerView;
	}

}
