package com.cyroria.sufraty;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: plays the device's part (a signed package, the network, the main thread running
 * the results of background tasks) and makes fixtures on the server stand-in.
 */
public final class Device {

	/**
	 * Appended by unique() so names made within the same clock reading still differ.
	 */
	private static int counter;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** An installed app is signed; SplashActivity reads the signature, Robolectric gives none. */
	public static void signApp() {
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
				.signatures = new Signature[] { new Signature("00") };
	}

	/** Runs the main thread until the condition holds, as the app's tasks answer; fails after 20 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Real time passes between idles, so background threads can finish. The loop gives up
		// after 20000 ms.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs what was posted to the main thread before the condition is tested.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void offline() {
		// With no active network the app treats the device as offline.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** A name no other test uses. */
	public static String unique(String prefix) {
		// The % keeps at most 8 digits of the clock, then the counter is added. For example,
		// prefix "cook", a clock ending 12345678 and counter 3 give "cook123456783".
		return prefix + System.nanoTime() % 100000000 + (++counter);
	}

	/** Posts a form to the server stand-in and returns its answer. */
	public static String post(String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		// Fields alternate name and value, and an odd count throws. Only values are URL-encoded,
		// so names must be URL-safe already.
		for (int i = 0; i < fields.length; i += 2)
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.recipes.example" + path).openConnection();
		c.setDoOutput(true);
		// The declared charset matches the UTF-8 bytes written below.
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// An HTTP error status makes getInputStream throw, so a failing answer ends the test.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toString("UTF-8");
		}
	}

	public static JSONObject api(String... fields) throws Exception {
		return new JSONObject(post("/api/postapi.php", fields));
	}

	/** A new account on the server, registered by e-mail; returns its id. */
	public static int newUser(String name) throws Exception {
		// Other tests rely on this password and this e-mail pattern.
		return new JSONObject(post("/api/accountsapi.php", "action", "NewUserWithMail", "username", name,
				"password", "secret123", "email", name + "@mail.example", "phone", "0100",
				"display_name", name)).getInt("UserID");
	}

	/** A post with a small photo; returns its id. */
	public static int newPost(int userId, String title, String ingredients, String preparation) throws Exception {
		return api("action", "addpost", "userID", userId + "", "title", title, "ingrediant", ingredients,
				"prepare", preparation, "catagory", "8", "image", Base64.encodeToString(new byte[] { 1, 2, 3 },
						Base64.NO_WRAP)).getInt("postID");
	}

	/** The session that login stores. */
	public static void signIn(int userId, String displayName) {
		// commit writes synchronously, so the next activity built sees the session.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("status", 1)
				.putInt("userid", userId).putString("display_name", displayName)
				.putString("UserThumbImageLink", "-1").commit();
	}
}
