package com.cyroria.loginandregisterpages;

import static com.cyroria.sufraty.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.cyroria.fragments.UserInformationFragment;
import com.cyroria.sufraty.MainActivity;
import com.cyroria.sufraty.R;
import com.facebook.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, from the launcher on, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Rebuilt before every test; open clicks its buttons, and assertOpensMain expects it to be
	 * finishing once a form succeeds.
	 */
	private SplashActivity splash;

	@Before
	public void launch() {
		// Must run before the splash is built, since Device notes that SplashActivity reads the
		// package signature and Robolectric supplies none.
		signApp();
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Clicks a splash button and builds the screen it opens, as the platform would. */
	private <T extends Activity> T open(int button, Class<T> screen) {
		// Clicking the button on the live splash records the intent the app started, so the test
		// follows the app's own navigation rather than choosing a screen itself.
		splash.findViewById(button).performClick();
		// Taking the intent also consumes it, so a later open on the same splash sees only the
		// next click's intent.
		Intent intent = shadowOf(splash).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The screen is built with the very intent the splash sent, so extras the splash attached
		// reach the form as they would on a device.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Asks the server directly, bypassing the UI, whether the name and password log in; a refused
	 * registration is checked by the answer containing "-1".
	 */
	private static String loginAnswer(String name, String password) throws Exception {
		return post("/api/accountsapi.php", "action", "LoginNormally", "loginname", name, "password", password);
	}

	private void assertOpensMain(Activity screen) {
		// Login and registration answer from background tasks, so the main looper is idled until
		// the screen has started something before the intent is read.
		waitFor("MainActivity", () -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
		// Success must also close the splash, not only the form, and leave status 1 in the stored
		// session.
		assertTrue(splash.isFinishing());
		assertEquals(1, prefs().getInt("status", -1));
	}

	@Test
	public void startShowsTheSplashButtonsAndASignedInUserGoesToMain() {
		assertTrue(splash.findViewById(R.id.authButton).isShown());
		assertTrue(splash.findViewById(R.id.action_emailregister).isShown());
		assertTrue(splash.findViewById(R.id.action_openlogin).isShown());
		// With empty preferences the splash starts nothing and waits for the user.
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Writes the same session keys a login stores, so the second splash built below skips its
		// buttons, starts MainActivity and finishes.
		signIn(7, "Someone Else");
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	private static void acceptTerms(Activity a, int id, boolean accept) {
		((CheckBox) a.findViewById(id)).setChecked(accept);
	}

	@Test
	public void registerByEmailStoresTheSessionAndTheAccountLogsInWithANonLatinPassword() throws Exception {
		String name = unique("cook");
		RegisterWithEmailActivity register = open(R.id.action_emailregister, RegisterWithEmailActivity.class);
		type(register, R.id.registeremail_username, name);
		// A non-Latin password checks that the text survives encoding on both registration and the
		// later login, which uses the same characters.
		type(register, R.id.registeremail_password, "\u0643\u0644\u0645\u0629-\u0633\u0631");
		type(register, R.id.registeremail_email, name + "@mail.example");
		type(register, R.id.registeremail_mobilenumber, "0123456");
		type(register, R.id.registeremail_displayname, "Cook " + name);
		acceptTerms(register, R.id.email_acceptterms, true);
		register.findViewById(R.id.action_register).performClick();

		assertOpensMain(register);
		assertEquals("Cook " + name, prefs().getString("display_name", ""));
		int id = prefs().getInt("userid", -1);
		// Clearing the session makes the login below store userid afresh, so the equality check
		// proves the server returned the registered account's id.
		prefs().edit().clear().commit();
		LoginActivity login = open(R.id.action_openlogin, LoginActivity.class);
		type(login, R.id.login_useroremail, name);
		type(login, R.id.login_password, "\u0643\u0644\u0645\u0629-\u0633\u0631");
		login.findViewById(R.id.action_login).performClick();
		assertOpensMain(login);
		assertEquals(id, prefs().getInt("userid", -1));
	}

	@Test
	public void registrationRefusesShortDataUnacceptedTermsAndATakenUserName() throws Exception {
		String name = unique("cook");
		RegisterWithEmailActivity register = open(R.id.action_emailregister, RegisterWithEmailActivity.class);
		type(register, R.id.registeremail_username, name);
		// E-mail and mobile number are left empty, so the form refuses locally and loginAnswer
		// then confirms no account was created.
		type(register, R.id.registeremail_password, "123456");
		type(register, R.id.registeremail_displayname, "Long enough");
		acceptTerms(register, R.id.email_acceptterms, true);
		register.findViewById(R.id.action_register).performClick();
		assertEquals("Check your data !!", ShadowToast.getTextOfLatestToast());
		assertTrue(loginAnswer(name, "123456").contains("-1"));

		// Reset so the next assertion sees a toast raised by the second click, not the one left
		// from the first.
		ShadowToast.reset();
		type(register, R.id.registeremail_password, "password1");
		acceptTerms(register, R.id.email_acceptterms, false);
		register.findViewById(R.id.action_register).performClick();
		assertEquals("Check your data !!", ShadowToast.getTextOfLatestToast());

		// Registering the same name on the server first, and giving the form a fresh e-mail, makes
		// the user name the only clash for the third click.
		newUser(name);
		acceptTerms(register, R.id.email_acceptterms, true);
		type(register, R.id.registeremail_email, unique("other") + "@mail.example");
		register.findViewById(R.id.action_register).performClick();
		waitFor("the refusal", () -> "User alrady registered !!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void logInStoresTheSessionAndRefusesAWrongPassword() throws Exception {
		String name = unique("cook");
		int id = newUser(name);
		LoginActivity login = open(R.id.action_openlogin, LoginActivity.class);
		type(login, R.id.login_useroremail, name);
		type(login, R.id.login_password, "wrong-one");
		login.findViewById(R.id.action_login).performClick();
		waitFor("the refusal", () -> "Wrong username or password !!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(-1, prefs().getInt("status", -1));

		// The second attempt uses the e-mail instead of the user name, so the field is expected to
		// accept either.
		type(login, R.id.login_useroremail, name + "@mail.example");
		type(login, R.id.login_password, "secret123");
		login.findViewById(R.id.action_login).performClick();
		assertOpensMain(login);
		assertEquals(id, prefs().getInt("userid", -1));
		assertEquals(name, prefs().getString("display_name", ""));
		// A new account has no thumbnail, and the stored link is the string "-1".
		assertEquals("-1", prefs().getString("UserThumbImageLink", ""));
	}

	@Test
	public void logInOfflineSaysSoAndTheForgottenPasswordOpensTheBrowser() {
		LoginActivity login = open(R.id.action_openlogin, LoginActivity.class);
		// Cutting the network after the form is open makes the click refuse at once, so the toast
		// is read without waitFor.
		offline();
		login.findViewById(R.id.action_login).performClick();
		assertEquals("You are not connected to internet !!", ShadowToast.getTextOfLatestToast());

		login.findViewById(R.id.action_forgetpassword).performClick();
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.recipes-app.example/login-lpw/", browser.getDataString());
	}

	@Test
	public void registerWithFacebookStoresASessionWhoseProfileOpens() {
		RegisterWithFaceBookActivity register = open(R.id.authButton, RegisterWithFaceBookActivity.class);
		String shown = ((EditText) register.findViewById(R.id.registerfacebook_username)).getText().toString();
		assertEquals(Session.getActiveSession().getUser().optString("username"), shown);
		type(register, R.id.registerfacebook_password, "password1");
		type(register, R.id.registerfacebook_mobilenumber, "0123456");
		acceptTerms(register, R.id.facebook_acceptterms, true);
		register.findViewById(R.id.action_register).performClick();
		assertOpensMain(register);
		assertTrue(prefs().getInt("userid", -1) > 0);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Position 2 of the drawer is expected to open the profile; idling the looper lets the
		// fragment transaction commit before the fragment is looked up.
		drawer.performItemClick(null, 2, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		UserInformationFragment profile = (UserInformationFragment) main.getFragmentManager()
				.findFragmentById(R.id.content_frame);
		assertTrue(profile.getView().findViewById(R.id.personname).isShown());
	}

	@Test
	public void theFacebookFormNeedsTheTermsAndTellsWhenRegistrationFails() {
		splash.findViewById(R.id.authButton).performClick();
		Intent withoutAge = shadowOf(splash).getNextStartedActivity();
		// The form is built from the splash's intent with its age extra removed, and the test then
		// expects the server round trip to end in the failure toast with no session stored.
		withoutAge.removeExtra("age");
		RegisterWithFaceBookActivity register = Robolectric.buildActivity(RegisterWithFaceBookActivity.class, withoutAge)
				.setup().get();
		type(register, R.id.registerfacebook_password, "password1");
		// The first click leaves the terms unaccepted, which is refused locally with the data
		// toast.
		register.findViewById(R.id.action_register).performClick();
		assertEquals("Check your data !!", ShadowToast.getTextOfLatestToast());

		acceptTerms(register, R.id.facebook_acceptterms, true);
		register.findViewById(R.id.action_register).performClick();
		waitFor("the failure", () -> "Registration failed !!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(register).getNextStartedActivity());
		assertEquals(-1, prefs().getInt("status", -1));
	}

	@Test
	public void backOnTheFacebookFormClosesTheSession() {
		RegisterWithFaceBookActivity register = open(R.id.authButton, RegisterWithFaceBookActivity.class);
		assertFalse(Session.getActiveSession().isClosed());
		// Going back from the form is expected to close the active Session, not merely leave the
		// screen.
		register.onBackPressed();
		assertTrue(Session.getActiveSession().isClosed());
	}

	@Test
	public void logOutForgetsTheSessionAndTheSplashStays() {
		signIn(newUserQuietly(), "Leaving Cook");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 8, 0);
		assertEquals(SplashActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertFalse(prefs().contains("status"));
		assertFalse(prefs().contains("userid"));

		SplashActivity restarted = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// With the keys gone, a fresh splash stays on its buttons instead of going to main.
		assertNull(shadowOf(restarted).getNextStartedActivity());
	}

	/**
	 * Wraps the checked exception so the call can sit inside signIn's arguments in a test method
	 * that declares no throws.
	 */
	private static int newUserQuietly() {
		try {
			return newUser(unique("leaver"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void theTermsLinkFlipsTheBoxAndOpensTheTerms() {
		RegisterWithEmailActivity email = open(R.id.action_emailregister, RegisterWithEmailActivity.class);
		CheckBox terms = (CheckBox) email.findViewById(R.id.email_acceptterms);
		boolean before = terms.isChecked();
		// Clicking the box both flips it and starts a browser intent for the terms page; each form
		// is expected to open the address asserted here.
		terms.performClick();
		assertEquals(!before, terms.isChecked());
		assertEquals("http://www.recipes-app.example/term/", shadowOf(email).getNextStartedActivity().getDataString());

		RegisterWithFaceBookActivity facebook = open(R.id.authButton, RegisterWithFaceBookActivity.class);
		CheckBox fbTerms = (CheckBox) facebook.findViewById(R.id.facebook_acceptterms);
		before = fbTerms.isChecked();
		fbTerms.performClick();
		assertEquals(!before, fbTerms.isChecked());
		assertEquals("http://www.recipes.example/term/", shadowOf(facebook).getNextStartedActivity().getDataString());
	}
}
