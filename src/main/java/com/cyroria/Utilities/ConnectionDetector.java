package com.cyroria.Utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network before the app goes to the server.
 */
public class ConnectionDetector {

	private Context con;

	public ConnectionDetector(Context context) {
		con = context;
	}

	/**
	 * True when there is an active network and it is connected.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no network is active, which counts as offline here.
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
