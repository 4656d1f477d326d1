package com.cyroria.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cyroria.Utilities.Utils;
import com.cyroria.fragments.AddRecipeFragment;
import com.cyroria.sufraty.R;
import com.cyroria.viewclasses.PhotoSelectActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes a recipe photo, or picks one from the gallery, and then shows AddRecipeFragment on it in
 * place of the camera screen.
 */
public class CameraMainActivtiy extends Activity implements SurfaceHolder.Callback,
		SensorEventListener {

	/**
	 * The request code of the gallery picker, checked in onActivityResult.
	 */
	private static final int SELECT_PHOTO_REQUEST = 1;

	private Camera camera;
	private SurfaceHolder previewHolder;
	/**
	 * The preview needs both an open camera and a ready surface. Whichever of openCamera and
	 * surfaceCreated comes second starts it.
	 */
	private boolean surfaceReady = false;

	/**
	 * True while camera_frame holds the camera screen; once AddRecipeFragment replaces it the
	 * camera is not opened again.
	 */
	private boolean cameraScreenShown = true;

	private SensorManager sensorManager;
	private Sensor accelerometer;
	// Last accelerometer reading; stays 0 when the device has no accelerometer.
	private float xAxis = 0;
	private float yAxis = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_main_layout);

		ViewGroup cameraFrame = (ViewGroup) findViewById(R.id.camera_frame);
		// The camera screen is inflated into camera_frame so that openAddRecipe can clear it with
		// removeAllViews.
		getLayoutInflater().inflate(R.layout.newcameralayout, cameraFrame, true);

		SurfaceView preview = (SurfaceView) findViewById(R.id.camera_preview);
		previewHolder = preview.getHolder();
		previewHolder.addCallback(this);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (sensorManager != null) {
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}

		findViewById(R.id.action_take_picture).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// When the camera could not be opened, camera is null and a tap only
							// prints the error.
							camera.takePicture(null, null, jpegCallback);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		findViewById(R.id.action_open_gallary).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(CameraMainActivtiy.this,
								PhotoSelectActivity.class), SELECT_PHOTO_REQUEST);
					}
				});

		findViewById(R.id.action_close_camera_activity).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// onResume calls openCamera too. The camera != null guard makes the second call return
		// early.
		openCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		openCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (accelerometer != null) {
			sensorManager.unregisterListener(this);
		}
		// The camera is released on every pause, and onResume opens it again while the camera
		// screen is shown.
		releaseCamera();
	}

	/**
	 * Opens the camera while the camera screen is shown, and starts the preview when its surface
	 * already exists (otherwise surfaceCreated starts it).
	 */
	private void openCamera() {
		// The camera is never opened once AddRecipeFragment is shown, nor opened twice.
		if (!cameraScreenShown || camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			if (surfaceReady) {
				startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(previewHolder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			try {
				// The preview is stopped before release.
				camera.stopPreview();
				camera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clearing the field lets openCamera open the camera again on the next resume.
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview cannot run without a surface. surfaceCreated starts it again.
		surfaceReady = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] and values[1] are the x and y acceleration. The latest pair is passed along
		// with the next photo.
		xAxis = event.values[0];
		yAxis = event.values[1];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Saves the taken photo, named after the current time, and opens it with the accelerometer's
	 * axes at capture.
	 */
	private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				// The name is the time down to the millisecond. Two photos with the same name
				// overwrite each other.
				String imageName = new SimpleDateFormat("yyyyMMddHHmmssSSS")
						.format(new Date());
				File photo = Utils.saveRecipePhoto(data, imageName);
				openAddRecipe(photo.getPath(), xAxis, yAxis);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker brings no data, so the path is read only on RESULT_OK.
		if (requestCode == SELECT_PHOTO_REQUEST && resultCode == RESULT_OK) {
			try {
				// -100 on both axes tells AddRecipeFragment to use the picture as it is.
				openAddRecipe(data.getStringExtra("filepath"), -100f, -100f);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the camera screen with AddRecipeFragment on this picture; the camera is released
	 * and stays closed from then on.
	 */
	private void openAddRecipe(String imagePath, float x, float y) {
		// This is set before the release so that a later onResume doesn't open the camera again.
		cameraScreenShown = false;
		((ViewGroup) findViewById(R.id.camera_frame)).removeAllViews();
		releaseCamera();

		Fragment fragment = new AddRecipeFragment();
		Bundle b = new Bundle();
		b.putString("imagepath", imagePath);
		b.putFloat("xAxis", x);
		b.putFloat("yAxis", y);
		fragment.setArguments(b);
		// The fragment takes the frame the camera screen was just removed from.
		getFragmentManager().beginTransaction()
				.replace(R.id.camera_frame, fragment).commit();
	}
}
