package com.cyroria.sufraty;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class ServerUtilities {

	/**
	 * Registers this device's push id with the app's server. Runs the request on the calling
	 * thread, so call it off the UI thread. On a 200 answer the device is marked registered and
	 * the server_registered message is broadcast.
	 */
	public static void register(Context context, String name, String email, String regId) {
		Log.i(CommonUtilities.TAG, "registering device (regId = " + regId + ")");
		try
		{
			DefaultHttpClient client = new DefaultHttpClient();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("regId", regId));
			nameValuePairs.add(new BasicNameValuePair("name", name));
			nameValuePairs.add(new BasicNameValuePair("email", email));

			HttpPost httpost = new HttpPost(CommonUtilities.SERVER_URL);
			// The form body is encoded in UTF-8, so non-ASCII names and emails are sent as UTF-8
			// bytes.
			httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = client.execute(httpost);

			// Any other status, or an exception, leaves isRegisteredOnServer false, so a later
			// start tries the registration again.
			if(response.getStatusLine().getStatusCode() == 200)
			{
				GCMRegistrar.setRegisteredOnServer(context, true);
				CommonUtilities.displayMessage(context, context.getString(R.string.server_registered));
			}
		}
		catch(Exception e)
		{
			// Failures are only logged. The caller is not told whether the registration worked.
			e.printStackTrace();
		}
	}
}
