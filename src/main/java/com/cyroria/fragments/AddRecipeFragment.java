/*
 * Prepares a photo for a new recipe post and submits it. When the view is created, it decodes the
 * image named by the "imagepath" argument and may crop and rotate it based on the "xAxis" and
 * "yAxis" arguments. It then scales the image, encodes it as JPEG, saves it through
 * Utils.saveRecipePhoto and shows the saved file in a GPUImageView. A filter button swaps the GPU
 * filter on that view. The publish button re-encodes the filtered bitmap and saves it under a new
 * timestamp name. It then posts an upload notification and passes the form fields, category
 * position, file location and last known location to an AddRecipe task before finishing the
 * activity.
 */
package com.cyroria.fragments;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.cyroria.Utilities.GPUImageFilterTools;
import com.cyroria.Utilities.ScalingUtilities;
import com.cyroria.Utilities.ScalingUtilities.ScalingLogic;
import com.cyroria.Utilities.Utils;
import com.cyroria.actions.AddRecipe;
import com.cyroria.sufraty.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class AddRecipeFragment extends Fragment {
	// Image filter variables
	private GPUImageFilter mFilter;
	/**
	 * Shared by the filter dialog callback, which changes its filter, and the publish handler,
	 * which reads the filtered bitmap back from it.
	 */
	private GPUImageView mGPUImageView;
	/**
	 * Reassigned at each processing stage; after a publish click it holds the scaled, filtered
	 * bitmap instead of the decoded one.
	 */
	private Bitmap finalBitmap;
	/**
	 * JPEG bytes at quality 80 of finalBitmap, overwritten again when publishing.
	 */
	private byte[] image;
	private View rootView;
	/**
	 * Set by the first save in onCreateView and shown by the GPUImageView; if that save throws, it
	 * stays null.
	 */
	private File imageFile;

	/**
	 * Switch to another filter
	 * 
	 * @param filter
	 */
	private void switchFilterTo(final GPUImageFilter filter) {
		// A filter is applied only when none is set yet, or when the chosen one is non-null and of
		// a different class. Choosing another instance of the current filter's class is ignored,
		// and a null choice never replaces an existing filter.
		if (mFilter == null
				|| (filter != null && !mFilter.getClass().equals(
						filter.getClass()))) {
			mFilter = filter;
			mGPUImageView.setFilter(mFilter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.addrecipe_layout, container, false);
		rootView.findViewById(R.id.action_shosefilter).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						GPUImageFilterTools.showDialog(rootView.getContext(),
								new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

									@Override
									public void onGpuImageFilterChosenListener(
											final GPUImageFilter filter) {
										switchFilterTo(filter);
										mGPUImageView.requestRender();
									}

								});
					}
				});

		try {
			mGPUImageView = (GPUImageView) rootView
					.findViewById(R.id.recipe_image);
			// The arguments bundle must carry these three keys; if getArguments() returns null,
			// the outer catch prints the error and the publish button never gets its listener.
			String iamgepath = this.getArguments().getString("imagepath");
			float axisY = this.getArguments().getFloat("yAxis");
			float axisX = this.getArguments().getFloat("xAxis");
			// check if file exists
			File f = new File(iamgepath);
			if (!f.exists()) {
				Toast.makeText(getActivity(), "Image not valid",
						Toast.LENGTH_LONG).show();
				getActivity().finish();
			}
			Bitmap b = BitmapFactory.decodeFile(iamgepath);
			// When both axes equal -100, the decoded bitmap is used unchanged; any other pair goes
			// through the crop and rotation below.
			if (axisX == -100 && axisY == -100)
				finalBitmap = b;
			else {
				// The source height is passed as both target dimensions to the center crop.
				b = ScalingUtilities.scaleCenterCrop(b, b.getHeight(),
						b.getHeight());
				Matrix matrix = new Matrix();
				// For axisY strictly between -1 and 3, a negative axisX gives 180 degrees and any
				// other axisX gives 360, which leaves the image as it was; an axisY outside that
				// range gives 90. For example, axisY 0.5 with axisX -2 rotates by 180, while axisY
				// 9 rotates by 90 whatever axisX is.
				if (axisY > -1 && axisY < 3) {
					if (axisX < 0)
						matrix.postRotate(180);
					else
						matrix.postRotate(360);

				} else
					matrix.postRotate(90);
				// Applies the matrix over the whole bitmap; the false flag turns off bilinear
				// filtering during the transform.
				finalBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
						b.getHeight(), matrix, false);
			}
			// begin scale and compressi bitmap
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Scaled with 1000 passed for both bounds under FIT logic, then encoded as JPEG at
			// quality 80; these bytes are what the save below writes.
			finalBitmap = ScalingUtilities.createScaledBitmap(finalBitmap,
					1000, 1000, ScalingLogic.FIT);
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			image = stream.toByteArray();
			// name the image after the current time
			String imageName;
			try {
				// The name is the date and 24-hour time down to the millisecond.
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyyMMddHHmmssSS");
				Date date = new Date();
				imageName = dateFormat.format(date);
				// If anything in this block throws, the stack trace is printed and imageFile keeps
				// its previous value.
				imageFile = Utils.saveRecipePhoto(image, imageName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// set image width to screen with
					DisplayMetrics displayMetrics = getActivity()
							.getResources().getDisplayMetrics();
					int width = displayMetrics.widthPixels;
					// Width and height are both set to the screen width, so the preview is a
					// square spanning the screen.
					mGPUImageView.getLayoutParams().height = width;
					mGPUImageView.getLayoutParams().width = width;
					// show the processed image in the gpu image view
					mGPUImageView.setImage(imageFile);
					mGPUImageView.requestRender();
				}
			});

			rootView.findViewById(R.id.action_publishrecipe)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {

							String recipeTitle = ((EditText) rootView
									.findViewById(R.id.recipe_title)).getText()
									.toString();
							String recipeIngredients = ((EditText) rootView
									.findViewById(R.id.recipe_ingredients))
									.getText().toString();
							String recipeDescription = ((EditText) rootView
									.findViewById(R.id.recipe_description))
									.getText().toString();
							Spinner categorySpinner = (Spinner) rootView
									.findViewById(R.id.category_spinner);
							// Only the title is required; empty ingredients and description are
							// submitted as they are.
							if (recipeTitle.length() == 0)
								Toast.makeText(getActivity(), "Enter title",
										Toast.LENGTH_LONG).show();
							else {
								// lets send data to server
								try {
									// show Progress bar
									rootView.findViewById(
											R.id.addrecipe_progressbar)
											.setVisibility(View.VISIBLE);
									// swallow clicks on the progress overlay
									rootView.findViewById(
											R.id.addrecipe_progressbar)
											.setOnClickListener(
													new View.OnClickListener() {

														@Override
														public void onClick(
																View arg0) {

														}
													});
									// take the filtered bitmap
									finalBitmap = mGPUImageView
											.getBitmapAfterFilter();
									// begin scale and compressi bitmap
									ByteArrayOutputStream stream = new ByteArrayOutputStream();
									// The bitmap read back with the current filter applied goes
									// through the same 1000-bound FIT scaling and quality-80 JPEG
									// encoding as the preview, so the uploaded file carries the
									// chosen filter.
									finalBitmap = ScalingUtilities
											.createScaledBitmap(finalBitmap,
													1000, 1000,
													ScalingLogic.FIT);
									finalBitmap.compress(
											Bitmap.CompressFormat.JPEG, 80,
											stream);
									image = stream.toByteArray();
									// name the image after the current time
									String imageName;
									// The name is taken at click time, so this copy is saved as a
									// separate file from the preview saved in onCreateView.
									SimpleDateFormat dateFormat = new SimpleDateFormat(
											"yyyyMMddHHmmssSS");
									Date date = new Date();
									imageName = dateFormat.format(date);
									// save photo
									File f = Utils.saveRecipePhoto(image,
											imageName);
									// May be null when no enabled provider has a fix; the null is
									// passed on to AddRecipe as it is.
									Location lastLoction = GetLastKnownLocation();
									NotificationManager mNotifyManager = (NotificationManager) getActivity()
											.getSystemService(
													Context.NOTIFICATION_SERVICE);
									Notification notification = new NotificationCompat.Builder(
											getActivity())
											.setContentTitle("Sufraty")
											.setContentText(
													"Uploading you recipe ")
											.setSmallIcon(R.drawable.appicon)
											.build();

									// With the fixed id 123456, each new upload notification
									// replaces the previous one instead of adding another.
									mNotifyManager.notify(123456, notification);
									// AddRecipe receives the file name and its parent directory
									// path as separate arguments; it is started with execute, and
									// the activity finishes right after without waiting for it.
									new AddRecipe(rootView, recipeTitle,
											recipeIngredients,
											recipeDescription, categorySpinner
													.getSelectedItemPosition(),
											imageName, f.getParentFile()
													.getPath(), lastLoction)
											.execute("");
									getActivity().finish();
								} catch (Exception e) {
									e.printStackTrace();
									// If preparing the upload fails, the progress overlay is
									// hidden again so the form can be used.
									rootView.findViewById(
											R.id.addrecipe_progressbar)
											.setVisibility(View.GONE);
								}
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	/**
	 * Takes the last known fix from the enabled providers only, trying them in list order. It
	 * returns null when none has one. With no enabled provider, providers.get(0) throws, the
	 * exception is printed and null is returned.
	 */
	protected Location GetLastKnownLocation() {
		try {
			LocationManager mLocationManager = (LocationManager) getActivity()
					.getSystemService(Context.LOCATION_SERVICE);
			List<String> providers = mLocationManager.getProviders(true);
			Location bestLocation = null;
			bestLocation = mLocationManager
					.getLastKnownLocation(providers.get(0));
			// fall back to the other enabled providers
			for (int i = 0; i < providers.size(); i++) {
				// The first non-null fix in provider order is kept; fixes are not compared by age
				// or accuracy.
				if (bestLocation == null)
					bestLocation = mLocationManager
							.getLastKnownLocation(providers.get(i));
			}
			return bestLocation;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return null;

	}
}
