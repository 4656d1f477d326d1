package com.cyroria.viewclasses;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import com.cyroria.Utilities.ConnectionDetector;
import com.cyroria.sufraty.MainActivity;
import com.cyroria.sufraty.ServerUtilities;
import com.cyroria.sufraty.WakeLocker;
import com.google.android.gcm.GCMRegistrar;

public class RegisterClass {
	private Context mainContext;
	public static String name = "a";
	public static String email = "a";
	public RegisterClass(MainActivity activity)
	{
		// The cast in registerGcm relies on this field always holding a MainActivity.
		mainContext = activity;
		registerGcm();
	}
	ConnectionDetector cd;
	/**
	 * Receiving push messages
	 * */
	public final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(mainContext);
			WakeLocker.release();
		}
	};
	public void registerGcm()
	{
		cd = new ConnectionDetector(mainContext);
		// With no connection the activity is finished and no registration or receiver setup
		// happens.
		if(!cd.isConnectingToInternet()){ 


			((MainActivity)mainContext).finish();
		}
		else{
			try{
				// Make sure the device has the proper dependencies.
				GCMRegistrar.checkDevice(mainContext);

				// Make sure the manifest was properly set.
				GCMRegistrar.checkManifest(mainContext);

				// The receiver is registered on every call, so calling registerGcm twice registers
				// it again.
				mainContext.registerReceiver(mHandleMessageReceiver,
						new IntentFilter("com.androidhive.pushnotifications.DISPLAY_MESSAGE"));

				// Get GCM registration id
				final String regId = GCMRegistrar.getRegistrationId(mainContext);

				Log.v("dasdsa", regId+" reg");
				// Check if regid already presents
				if (regId.equals("")) {
					// Registration is not present, register now with GCM			
					GCMRegistrar.register(mainContext, "YOUR_GCM_SENDER_ID");
				} else {
					// Device is already registered on GCM
					if (GCMRegistrar.isRegisteredOnServer(mainContext)) {
						// Skips registration.				
					} else {
						// Try to register again, but not in the UI thread.
						final Context context = mainContext;
						// The server call does network work, so it runs off the UI thread; name
						// and email are read when it runs.
						mRegisterTask = new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								// Register on our server
								ServerUtilities.register(context, name, email, regId);
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// Clearing the field lets callers tell a finished task from one
								// still running.
								mRegisterTask = null;
							}

						};
						mRegisterTask.execute(null, null, null);
					}
				}
			}catch (Exception e) {
			}
		}
	}
	public AsyncTask<Void, Void, Void> mRegisterTask;
}
