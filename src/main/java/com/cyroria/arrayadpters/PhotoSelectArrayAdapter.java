/*
 * Lists image Files as squares sized from the screen width, loading each from disk with Picasso
 * and center-cropping it. getCount and getItem read the local ArrayList instead of the superclass
 * storage, so setDataList changes what the list shows. The recycled row is reused when one is
 * given.
 */
package com.cyroria.arrayadpters;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.cyroria.sufraty.R;
import com.cyroria.viewclasses.PhotoSelectActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoSelectArrayAdapter extends ArrayAdapter<File>
{
	/**
	 * The constructor casts its List to ArrayList, so any other List type fails there.
	 */
	private ArrayList<File> dataList = null;

	public PhotoSelectArrayAdapter(PhotoSelectActivity context,
			int cameraPreview, List<File> arlist)
	{
		super(context, cameraPreview, arlist);
		this.dataList = (ArrayList<File>) arlist;
	}

	@Override
	public int getCount()
	{
		return dataList.size();
	}

	@Override
	public File getItem(int position)
	{
		return dataList.get(position);
	}

	public ArrayList<File> getDataList()
	{
		return dataList;
	}

	public void setDataList(ArrayList<File> dataList)
	{
		this.dataList = dataList;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent)
	{
		View newFeedRow = convertView;

		if (newFeedRow == null)
		{
			LayoutInflater inflater = ((Activity) getContext())
					.getLayoutInflater();
			newFeedRow = inflater
					.inflate(R.layout.photo_select_row, parent, false);
		}
		try
		{
			DisplayMetrics displaymetrics = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
			int width = displaymetrics.widthPixels;

			final ImageView postImage = (ImageView) newFeedRow
					.findViewById(R.id.select_photo);
			// Each side is seven tenths of the screen width, dividing first: 1080 px gives 108 * 7
			// = 756 px. The bitmap is center-cropped to the same square.
			postImage.getLayoutParams().height = (width / 10) * 7;
			postImage.getLayoutParams().width = (width / 10) * 7;

			Picasso.with(getContext()).load(getItem(pos)).centerCrop().
			resize((width / 10) * 7, (width / 10) * 7).into(postImage);
		}

		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return newFeedRow;
	}
}
