/*
 * Stand-in for the push registration library's GCMRegistrar (package com.google.android.gcm),
 * which registers the device with the push service and remembers whether the app's own server
 * knows the registration id. No push service is reached: register() assigns a new random id, as
 * the service's answer would, and the id and the registered-on-server flag are kept in the app's
 * SharedPreferences file "gcm".
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	/**
	 * The stored registration id, or "" when the device is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * A new id is not known to the app's server yet, so the flag is cleared with it.
	 */
	public static void register(Context context, String... senderIds) {
		// Set at once here; the real library's id arrives later, by broadcast from the push
		// service.
		getPreferences(context).edit()
				.putString(PROPERTY_REG_ID, UUID.randomUUID().toString())
				.putBoolean(PROPERTY_ON_SERVER, false).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
