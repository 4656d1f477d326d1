/*
 * Drives the recipe flow under Robolectric with native graphics. MainActivity's camera button
 * opens CameraMainActivtiy. A shot, which the PhotoCamera shadow supplies as FRAME, or a gallery
 * pick from PhotoSelectActivity then lands in AddRecipeFragment. Publishing uploads the recipe,
 * and the tests check it through server queries and the upload notification. Before each test a
 * user signs in and an accelerometer is registered, because the form receives the tilt at capture
 * time as xAxis and yAxis. Pictures are checked by sampling colours at the four sides of a half
 * red, half blue frame, so a turn or a filter shows as a changed letter pattern.
 */
package com.cyroria.camera;

import static com.cyroria.sufraty.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyroria.fragments.AddRecipeFragment;
import com.cyroria.sufraty.MainActivity;
import com.cyroria.sufraty.R;
import com.cyroria.viewclasses.PhotoSelectActivity;
import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Adding a recipe (camera, gallery, filter, publish) and push registration, from the feed on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RecipeTest.PhotoCamera.class)
public class RecipeTest {

	/** Robolectric's camera, whose shots are an empty byte array, taking FRAME instead. */
	@Implements(Camera.class)
	public static class PhotoCamera extends ShadowCamera {
		/**
		 * Replaces ShadowCamera's takePicture so the jpeg callback receives a real image; the
		 * shutter and raw callbacks are not called.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			// The Camera argument is passed as null, so code that handles the picture cannot rely
			// on it.
			jpeg.onPictureTaken(FRAME, null);
		}
	}

	/** A 60x40 shot: red left half, blue right half. */
	static byte[] FRAME;

	/**
	 * The signed-in user's id, used to ask the server for this user's recipes.
	 */
	private int me;
	private String myName;
	/**
	 * Added to the SensorManager in signedIn so that capture can send tilt readings to whatever
	 * listener the camera screen registers.
	 */
	private Sensor accelerometer;

	@Before
	public void signedIn() throws Exception {
		myName = unique("chef");
		me = newUser(myName);
		signIn(me, myName);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		// FRAME is static because the shadow cannot reach the test instance; it is rebuilt before
		// each test.
		FRAME = jpeg(twoColours(60, 40));
	}

	/**
	 * Fills the whole bitmap red, then paints columns from w/2 onward blue. For w = 60 that is
	 * columns 30 to 59, so column 30 at mid-width is already blue.
	 */
	private static Bitmap twoColours(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		for (int x = w / 2; x < w; x++)
			for (int y = 0; y < h; y++)
				b.setPixel(x, y, Color.BLUE);
		return b;
	}

	private static byte[] jpeg(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// FRAME holds these JPEG bytes; the first test compares the saved shot to them byte for
		// byte.
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	private MainActivity startMain() {
		// setup() runs create, start, resume and visible, so MainActivity's onCreate, including
		// its push registration, has run by the time this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The feed's camera button, and the camera screen it opens. */
	private CameraMainActivtiy openCamera() {
		MainActivity main = startMain();
		main.findViewById(R.id.action_takepicture).performClick();
		// Robolectric records started activities instead of launching them, so the recorded intent
		// is used by hand to build the camera screen, keeping its extras.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CameraMainActivtiy.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CameraMainActivtiy.class, intent).setup().get();
	}

	/** Tilts the device to these accelerometer axes and takes a picture; returns the recipe form. */
	private AddRecipeFragment capture(CameraMainActivtiy camera, float x, float y) {
		// Sends one accelerometer reading with gravity on z and the given x and y; the form then
		// receives these values as its xAxis and yAxis arguments.
		shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { x, y, 9.8f }).build());
		camera.findViewById(R.id.action_take_picture).performClick();
		return form(camera);
	}

	private static AddRecipeFragment form(Activity camera) {
		// Idling the main looper runs posted work such as the transaction that shows the form;
		// without it findFragmentById can still return null.
		shadowOf(Looper.getMainLooper()).idle();
		return (AddRecipeFragment) camera.getFragmentManager().findFragmentById(R.id.camera_frame);
	}

	private static Bitmap shown(AddRecipeFragment form) {
		// Assumes the ImageView holds a BitmapDrawable; any other drawable throws
		// ClassCastException.
		return ((BitmapDrawable) ((ImageView) form.getView().findViewById(R.id.recipe_image))
				.getDrawable()).getBitmap();
	}

	/** The colour at this fraction of the picture: 'r' red, 'b' blue, 'g' grey, '?' else. */
	private static char colourAt(Bitmap b, float fx, float fy) {
		// The fraction is truncated to a pixel, so fx 0.9 on a 60-wide bitmap reads x 54.
		int c = b.getPixel((int) (fx * b.getWidth()), (int) (fy * b.getHeight()));
		int r = Color.red(c), g = Color.green(c), bl = Color.blue(c);
		// Grey is checked first: red, green and blue within 12 of each other, so white and black
		// count as 'g' too.
		if (Math.abs(r - g) < 12 && Math.abs(g - bl) < 12)
			return 'g';
		// Pure red (255,0,0) gives 'r'. A purple such as (128,0,128) is not grey and fails both
		// tests, so it gives '?'.
		return r > 180 && bl < 80 ? 'r' : bl > 180 && r < 80 ? 'b' : '?';
	}

	/** Left, right, top and bottom colours of the picture. */
	private static String sides(Bitmap b) {
		// The order is left, right, top, bottom, so the raw FRAME reads "rbbb": the top and bottom
		// samples fall on column w/2, the first blue one.
		return "" + colourAt(b, 0.1f, 0.5f) + colourAt(b, 0.9f, 0.5f) + colourAt(b, 0.5f, 0.1f)
				+ colourAt(b, 0.5f, 0.9f);
	}

	private static void type(AddRecipeFragment form, int id, String text) {
		((EditText) form.getView().findViewById(id)).setText(text);
	}

	private static String notice() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the notification posted under id 123456; n is null until one has been posted.
		Notification n = shadowOf(nm).getNotification(123456);
		// The text tells the upload state, for example "Uploading you recipe " while sending and
		// "Your recipe is published" at the end.
		return n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
	}

	/**
	 * Opens a real network connection, so the image URLs the server returns must be reachable from
	 * the test run.
	 */
	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private JSONArray myRecipes() throws Exception {
		// Reads the first 15 of this user's recipes; the tests look only at the newest entry or at
		// the count.
		return api("action", "myricpes", "userId", me + "", "posts_strat_from", "0", "posts_per_page", "15")
				.getJSONObject("feeds").getJSONArray("data");
	}

	private static File image(File folder, String name, Bitmap b) throws Exception {
		folder.mkdirs();
		File f = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Writes PNG when the name ends in .png and JPEG otherwise; the folder is created
			// first, so the seeded gallery files get known sizes and formats.
			b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
		}
		return f;
	}

	// ---- the jobs ----

	@Test
	public void takingAPhotoOpensTheRecipeFormOnItAndCloseLeavesTheCamera() {
		CameraMainActivtiy camera = openCamera();
		AddRecipeFragment form = capture(camera, -4f, 1f);
		assertNotNull("recipe form", form);
		// The axes given to capture come back unchanged as the form's arguments.
		assertEquals(-4f, form.getArguments().getFloat("xAxis"), 0);
		assertEquals(1f, form.getArguments().getFloat("yAxis"), 0);
		// The shot is saved in the Sufraty folder of external storage with exactly FRAME's bytes,
		// so it is stored before any cropping or turning.
		File shot = new File(form.getArguments().getString("imagepath"));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Sufraty"), shot.getParentFile());
		assertArrayEquals(FRAME, readAll(shot));
		assertNotNull(shown(form));
		// The form replaces the camera controls in the same activity, so the take-picture button
		// is gone.
		assertNull(camera.findViewById(R.id.action_take_picture));

		// A second camera screen checks the close button, which finishes the activity.
		CameraMainActivtiy other = openCamera();
		other.findViewById(R.id.action_close_camera_activity).performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void choosingFromTheGalleryListsImageFoldersAndOpensTheFormOnThePhoto() throws Exception {
		File ext = Environment.getExternalStorageDirectory();
		// Two photos in DCIM/Camera, one in Pictures, one in a hidden .thumbnails folder, and a
		// text file at the root. Only Camera and Pictures may appear in the folder list below.
		File a = image(new File(ext, "DCIM/Camera"), "a.jpg", twoColours(60, 40));
		File b = image(new File(ext, "DCIM/Camera"), "b.jpg", twoColours(40, 60));
		File c = image(new File(ext, "Pictures"), "c.png", twoColours(80, 40));
		image(new File(ext, ".thumbnails"), "t.jpg", twoColours(10, 10));
		Files.write(new File(ext, "notes.txt").toPath(), new byte[] { 1 });

		CameraMainActivtiy camera = openCamera();
		camera.findViewById(R.id.action_open_gallary).performClick();
		Intent pick = shadowOf(camera).getNextStartedActivity();
		PhotoSelectActivity gallery = Robolectric.buildActivity(PhotoSelectActivity.class, pick).setup().get();
		ListView folders = gallery.findViewById(R.id.folders_listview);
		GridView grid = gallery.findViewById(R.id.photoview);
		// The folder list fills in the background, so the test waits for its adapter and then
		// idles the looper so the rows are laid out.
		waitFor("the folders", () -> folders.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < folders.getChildCount(); i++) {
			TextView name = folders.getChildAt(i).findViewById(R.id.Folder_name);
			// Requires the name to be visible with a width, not only set, so a row that hides or
			// collapses its label fails here.
			assertTrue("the folder's name shows", name.isShown() && name.getWidth() > 0);
			names.add(name.getText().toString());
		}
		List<File> camerasPhotos = Arrays.asList(a, b), picturesPhotos = Arrays.asList(c);
		// The folder order is not fixed, so the test reads which folder came first and builds both
		// expectations from it.
		boolean cameraFirst = names.get(0).equals("Camera");
		assertEquals(cameraFirst ? Arrays.asList("Camera", "Pictures") : Arrays.asList("Pictures", "Camera"), names);
		// The first folder's photos are shown without a tap; photos() sorts them, so the grid's
		// own order does not matter.
		assertEquals(cameraFirst ? camerasPhotos : picturesPhotos, photos(grid));

		// A click with a null view selects the second folder by position alone.
		folders.performItemClick(null, 1, 0);
		assertEquals(cameraFirst ? picturesPhotos : camerasPhotos, photos(grid));
		File chosen = (File) grid.getAdapter().getItem(0);
		// Picking a photo finishes the gallery with RESULT_OK and the file's path in the filepath
		// extra.
		grid.performItemClick(null, 0, 0);
		assertTrue(gallery.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		assertEquals(chosen.getPath(), shadowOf(gallery).getResultIntent().getStringExtra("filepath"));

		// the form shows the photo as it is: neither cut square nor turned
		shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
		// Feeding that result back to the camera screen opens the form on the chosen file.
		AddRecipeFragment form = form(camera);
		assertEquals(chosen.getPath(), form.getArguments().getString("imagepath"));
		Bitmap original = BitmapFactory.decodeFile(chosen.getPath()), shown = shown(form);
		// Aspect ratios must match within 0.01. For example, c.png at 80x40 must still show at 2:1
		// rather than being cut to 1:1 like a camera shot.
		assertEquals((float) original.getWidth() / original.getHeight(), (float) shown.getWidth() / shown.getHeight(), 0.01f);
		// Every seeded file has red on its left, so "rb" at left and right shows the picture was
		// not turned.
		assertEquals("rb", sides(shown).substring(0, 2));
	}

	/** The grid's photos, sorted. */
	private static List<File> photos(GridView grid) {
		List<File> files = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			files.add((File) grid.getAdapter().getItem(i));
		// sort(null) uses File's natural path order.
		files.sort(null);
		return files;
	}

	@Test
	public void aChosenFilterShowsOnThePhotoAndIsPublished() throws Exception {
		// Axes 3 and 1 keep the shot as taken, so before any filter the form shows red on the left
		// and blue on the right.
		AddRecipeFragment form = capture(openCamera(), 3f, 1f);
		assertEquals("rb", sides(shown(form)).substring(0, 2));
		form.getView().findViewById(R.id.action_shosefilter).performClick();
		// Choosing the first filter in the dialog turns the preview grey, so both sides read 'g'.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("gg", sides(shown(form)).substring(0, 2));

		type(form, R.id.recipe_title, unique("Grey soup"));
		form.getView().findViewById(R.id.action_publishrecipe).performClick();
		// The upload runs in the background; the notification text changes to the published
		// message when it ends.
		waitFor("the upload", () -> "Your recipe is published".equals(notice()));
		byte[] photo = fetch(myRecipes().getJSONObject(0).getString("post_imgsrc"));
		Bitmap published = BitmapFactory.decodeByteArray(photo, 0, photo.length);
		// All four sides being grey shows the filter is applied to the uploaded image too, not
		// only to the preview.
		assertEquals("gggg", sides(published));
	}

	@Test
	public void publishingUploadsTheRecipeWhichThenShowsInTheFeedMyRecipesAndItsDetails() throws Exception {
		// GPS is enabled with a last known fix of 30.05, 31.25 before the camera opens; the
		// details below must carry exactly these coordinates.
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.05);
		here.setLongitude(31.25);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		CameraMainActivtiy camera = openCamera();
		AddRecipeFragment form = capture(camera, 3f, 1f);
		String title = unique("Molokhia");
		type(form, R.id.recipe_title, title);
		type(form, R.id.recipe_ingredients, "leaves, garlic");
		type(form, R.id.recipe_description, "Chop and simmer");
		((Spinner) form.getView().findViewById(R.id.category_spinner)).setSelection(3);
		form.getView().findViewById(R.id.action_publishrecipe).performClick();
		// The first notification appears and the camera screen finishes right on the tap, before
		// the upload completes.
		assertEquals("Uploading you recipe ", notice());
		assertTrue(camera.isFinishing());
		waitFor("the upload", () -> "Your recipe is published".equals(notice()));

		JSONArray mine = myRecipes();
		// Exactly one recipe for this user shows that a single publish uploads once.
		assertEquals(1, mine.length());
		int id = mine.getJSONObject(0).getInt("ID");
		// Reads a feed page of 50 and looks for the new id carrying the same title.
		JSONArray feed = api("action", "get_posts", "user_id", me + "", "posts_per_page", "50").getJSONArray("posts");
		boolean inFeed = false;
		for (int i = 0; i < feed.length(); i++)
			inFeed |= feed.getJSONObject(i).getInt("ID") == id && feed.getJSONObject(i).getString("post_title").equals(title);
		assertTrue(inFeed);
		JSONObject details = api("action", "getPostDetails", "postID", id + "");
		assertEquals(title, details.getString("postTitle"));
		assertEquals("leaves, garlic", details.getString("post_ingredients"));
		assertEquals("Chop and simmer", details.getString("post_preparation"));
		// The spinner's position 3 is stored on the server as category 12.
		assertEquals(12, details.getInt("post_cat"));
		assertEquals(me, details.getInt("postAutherID"));
		assertEquals(30.05, details.getDouble("latitude"), 1e-9);
		assertEquals(31.25, details.getDouble("longitude"), 1e-9);

		// The served image is byte-identical to a file in the Sufraty folder, so the form uploads
		// the file it saved and not another encoding.
		byte[] photo = fetch(details.getString("postImageURL"));
		boolean saved = false;
		for (File f : new File(Environment.getExternalStorageDirectory(), "Sufraty").listFiles())
			saved |= Arrays.equals(photo, readAll(f));
		assertTrue("the served photo is the saved one", saved);
		Bitmap served = BitmapFactory.decodeByteArray(photo, 0, photo.length);
		// The 60x40 shot is served at 1000x1000, so the square crop is scaled to that size.
		assertEquals(1000, served.getWidth());
		assertEquals(1000, served.getHeight());
	}

	@Test
	public void theFirstStartGetsAPushIdAndALaterOneRegistersItOnTheServer() throws Exception {
		startMain();
		// The first start obtains a registration id but does not register it with the server yet;
		// the server's record for it reports status -1.
		String regId = GCMRegistrar.getRegistrationId(app());
		assertFalse(regId.isEmpty());
		assertFalse(GCMRegistrar.isRegisteredOnServer(app()));
		assertEquals(-1, pushRecord(regId).getInt("status"));

		// A second start, with the id already stored, registers it on the server in the
		// background, hence the wait.
		startMain();
		waitFor("the server registration", () -> GCMRegistrar.isRegisteredOnServer(app()));
		JSONObject record = pushRecord(regId);
		assertEquals(1, record.getInt("status"));
		// A push message arriving makes WakeLocker take one wake lock; it is held once and
		// released again after the message is handled.
		waitFor("the push message", () -> ShadowPowerManager.getLatestWakeLock() != null);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertEquals(1, shadowOf(lock).getTimesHeld());
		assertFalse(lock.isHeld());
	}

	private static JSONObject pushRecord(String regId) throws Exception {
		// Asks the push server's registered.php about this id; the answer is JSON with a status
		// field.
		return new JSONObject(post("/gcm_server_php/registered.php", "regId", regId));
	}

	// ---- the rules ----

	@Test
	public void publishingRefusesAnEmptyTitleAndTellsWhenTheUploadFails() throws Exception {
		CameraMainActivtiy camera = openCamera();
		AddRecipeFragment form = capture(camera, 3f, 1f);
		type(form, R.id.recipe_ingredients, "eggs");
		form.getView().findViewById(R.id.action_publishrecipe).performClick();
		// With no title the tap only shows the "Enter title" toast: the camera stays open, no
		// notification is posted and the server gets no recipe.
		assertEquals("Enter title", ShadowToast.getTextOfLatestToast());
		assertFalse(camera.isFinishing());
		assertNull(notice());
		assertEquals(0, myRecipes().length());

		// An id no account has makes the upload fail, and that must end in the failure
		// notification rather than in silence.
		signIn(-7, "Nobody");
		type(form, R.id.recipe_title, "Omelette");
		form.getView().findViewById(R.id.action_publishrecipe).performClick();
		waitFor("the outcome", () -> "Uploading your recipe failed".equals(notice()));
	}

	@Test
	public void theCameraPictureIsCutSquareAndTurnedByTheAxes() {
		// With x -4 the square picture is turned 180 degrees, so left and right swap to "br". With
		// x 4 it stays as taken. An upright phone, with gravity on y, turns it 90 degrees, so the
		// red half ends on top and the blue half at the bottom.
		assertEquals("br", squareShot(-4f, 1f).substring(0, 2)); // turned 180 degrees
		assertEquals("rb", squareShot(4f, 1f).substring(0, 2)); // as taken
		assertEquals("rb", squareShot(0f, 9.8f).substring(2)); // upright: turned 90 degrees
	}

	/** The sides of the picture the form shows for a shot at these axes, which must be square. */
	private String squareShot(float x, float y) {
		Bitmap b = shown(capture(openCamera(), x, y));
		// Each camera shot must come out square, whatever the tilt.
		assertEquals(b.getWidth(), b.getHeight());
		return sides(b);
	}

	@Test
	public void withNoNetworkTheMainScreenFinishesWithoutRegistering() {
		offline();
		MainActivity main = startMain();
		// With no network MainActivity finishes during onCreate and no registration id is stored.
		assertTrue(main.isFinishing());
		assertEquals("", GCMRegistrar.getRegistrationId(app()));
	}

	private static byte[] readAll(File f) {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (Exception e) {
			// Wraps the checked exception so readAll can be used inside expressions.
			throw new RuntimeException(e);
		}
	}
}
