/*
 * Robolectric tests that drive the account screen through AppDriver and check each outcome against
 * a local Parse server, which they read and seed over its REST API. A typical test first creates
 * users or purchases with rest or signUpOnServer, then opens UserLogin and fills views and taps
 * buttons through the helpers below. It then polls with driver.runUntil until a screen, toast,
 * dialog, mail or server record appears, or the time limit passes. The Twitter and Facebook
 * profiles are static settings, so the @After method clears them for the next test.
 */
package com.velvovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.parse.ParseFacebookUtils;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.velvovia.AppDriver;
import com.velvovia.R;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * The account screen, opened from the options menu of the city's guides: log in, sign up, forgotten
 * password, Twitter, Facebook, and the anonymous user's location; then a wrong password, an e-mail
 * already taken and empty forms.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {

	/**
	 * Base URL that rest joins to each path with a slash.
	 */
	static final String SERVER = "http://localhost:1337/parse";

	final AppDriver driver = new AppDriver();
	/**
	 * A random non-negative long in base 36; masking with Long.MAX_VALUE clears the sign bit, so
	 * there is never a leading minus. JUnit builds a new instance for each test, so every test
	 * gets its own suffix and its usernames and e-mails don't collide with accounts left on the
	 * server by earlier tests or runs.
	 */
	final String suffix = Long.toString(new Random().nextLong() & Long.MAX_VALUE, 36);

	@After
	public void forgetTwitterAndFacebookUsers() {
		ParseTwitterUtils.setScreenName(null);
		ParseFacebookUtils.setProfile(null, null);
	}

	@Test
	public void loggingInMakesTheUserCurrentAndRestoresTheirPurchases() throws Exception {
		String name = "login" + suffix;
		String id = signUpOnServer(name, "secret", name + "@example.com");
		// find asserts exactly one Guide with gid kunsthalle, so the purchase points at a guide
		// the server already holds.
		JSONObject purchase = new JSONObject().put("user", pointer("_User", id))
				.put("guide", pointer("Guide", find("classes/Guide", "gid", "kunsthalle").getString("objectId")));
		rest("POST", "classes/Purchase", purchase);
		GuidesFromCity_ guides = driver.startToGuides();

		// Reaches the screen through the guides' options menu rather than launching it, so
		// screen() must wait for the new activity to become current.
		shadowOf(guides).clickMenuItem(R.id.account);
		UserLogin login = screen();
		// The purchase exists only on the server until the login runs, so its later appearance in
		// the app comes from the login.
		assertFalse(AppDriver.app().getPurchasedGuides().contains("kunsthalle"));
		logIn(login, name, "secret");

		assertTrue(driver.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppDriver.app().getPurchasedGuides().contains("kunsthalle");
			}
		}, 20000));
		assertTrue(login.isFinishing());
		assertEquals(id, ParseUser.getCurrentUser().getObjectId());
		assertEquals(name, ParseUser.getCurrentUser().getUsername());
	}

	@Test
	public void signingUpCreatesTheUserAndClosesTheScreen() throws Exception {
		String name = "signup" + suffix;
		final UserLogin login = open();
		signUp(login, name, "secret", name + "@example.com");

		assertTrue(driver.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		}, 20000));
		assertEquals(name, ParseUser.getCurrentUser().getUsername());
		// Reads the user back from the server to prove the sign-up was stored there, with the
		// e-mail from the form.
		JSONObject user = find("users", "username", name);
		assertEquals(ParseUser.getCurrentUser().getObjectId(), user.getString("objectId"));
		assertEquals(name + "@example.com", user.getString("email"));
	}

	@Test
	public void aForgottenPasswordSendsTheResetMail() throws Exception {
		final String email = "forgot" + suffix + "@example.com";
		signUpOnServer("forgot" + suffix, "secret", email);
		UserLogin login = open();

		login.findViewById(R.id.user_forgotten_password_button).performClick();
		// The reset form is a dialog fragment tagged forgottenPassword; dialog() waits until it
		// shows before its field is filled.
		DialogFragment dialog = dialog(login, "forgottenPassword");
		((EditText) dialog.getDialog().findViewById(R.id.forgotten_password_email)).setText(email);
		dialog.getDialog().findViewById(R.id.send_new_password_to_email).performClick();

		assertTrue(driver.runUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Polls the mail log until it holds a message to this address with the reset
				// subject line.
				return mails().contains("To: " + email + "\nSubject: Password reset for VelvoVia");
			}
		}, 20000));
	}

	@Test
	public void twitterLogsInTheScreenNameAsANewUserOnlyTheFirstTime() throws Exception {
		String screenName = "tw" + suffix;
		ParseTwitterUtils.setScreenName(screenName);
		UserLogin login = open();
		// open() leaves an anonymous user current; its id shows whether a login replaced it.
		String anonymous = ParseUser.getCurrentUser().getObjectId();

		twitter(login);
		String first = ParseUser.getCurrentUser().getObjectId();
		assertNotEquals(anonymous, first);
		assertEquals(screenName, ParseUser.getCurrentUser().getUsername());

		// A fresh screen is launched because the first one is finishing after the first login.
		twitter(driver.launch(UserLogin.class));
		assertEquals(first, ParseUser.getCurrentUser().getObjectId());
		// find also asserts that exactly one user has this screen name, so a second user created
		// by the second login would fail here.
		assertEquals(first, find("users", "username", screenName).getString("objectId"));
	}

	@Test
	public void facebookPutsTheProfilesNameAndEmailOnTheUser() throws Exception {
		String name = "Fb User " + suffix;
		String email = "fb" + suffix + "@example.com";
		ParseFacebookUtils.setProfile(name, email);
		UserLogin login = open();
		// The Facebook login must keep this user id and only add the profile's name and e-mail to
		// it.
		final String id = ParseUser.getCurrentUser().getObjectId();

		login.findViewById(R.id.user_facebook_button).performClick();

		assertTrue(driver.runUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The e-mail field appears on the server user only once the profile has been
				// saved, so its presence is the signal to stop polling.
				return rest("GET", "users/" + id, null).has("email");
			}
		}, 20000));
		JSONObject user = rest("GET", "users/" + id, null);
		assertEquals(name, user.getString("username"));
		assertEquals(email, user.getString("email"));
		assertEquals(id, ParseUser.getCurrentUser().getObjectId());
	}

	@Test
	public void theAnonymousUsersLocationIsSavedOnceOnly() throws Exception {
		YopeguStartSyncronization start = driver.launch(YopeguStartSyncronization.class);
		assertTrue(driver.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ParseUser.getCurrentUser() != null;
			}
		}, 20000));
		String id = ParseUser.getCurrentUser().getObjectId();

		// Two different locations; only the first is expected on the user.
		start.onNewLocationFound(53.5511f, 9.9937f);
		start.onNewLocationFound(48.1372f, 11.5755f);
		// The condition is always false, so runUntil just runs the app for the whole 3000 limit,
		// giving a second save time to reach the server before it is read.
		driver.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		}, 3000);

		JSONObject user = rest("GET", "users/" + id, null);
		assertEquals(53.5511, user.getJSONObject("location").getDouble("latitude"), 0.0001);
		assertEquals(9.9937, user.getJSONObject("location").getDouble("longitude"), 0.0001);
		// splitTestID must lie in 0 to 3 inclusive.
		assertTrue(user.getInt("splitTestID") >= 0 && user.getInt("splitTestID") <= 3);
		assertTrue(AppDriver.app().getYopeguSharedPreferences().wasCurrentUserLocationCreated());
	}

	@Test
	public void aWrongPasswordLogsNobodyIn() throws Exception {
		String name = "wrong" + suffix;
		signUpOnServer(name, "secret", name + "@example.com");
		UserLogin login = open();
		String anonymous = ParseUser.getCurrentUser().getObjectId();

		logIn(login, name, "not the secret");

		runUntilToast(login.getString(R.string.user_login_error));
		assertFalse(login.isFinishing());
		assertEquals(anonymous, ParseUser.getCurrentUser().getObjectId());
	}

	@Test
	public void aSignUpWithAnEmailAlreadyTakenIsRefused() throws Exception {
		String email = "taken" + suffix + "@example.com";
		signUpOnServer("taken" + suffix, "secret", email);
		UserLogin login = open();
		String anonymous = ParseUser.getCurrentUser().getObjectId();

		signUp(login, "other" + suffix, "secret", email);

		runUntilToast("Given e-mail is already chosen. Please try with another one");
		assertFalse(login.isFinishing());
		// A refused sign-up keeps its dialog open so the form can be corrected.
		assertTrue(dialog(login, "signup").getDialog().isShowing());
		assertEquals(anonymous, ParseUser.getCurrentUser().getObjectId());
		// No user with the second username may exist on the server.
		assertEquals(0, rest("GET", "users?where=" + URLEncoder.encode(new JSONObject().put("username", "other" + suffix).toString(), "UTF-8"), null)
				.getJSONArray("results").length());
	}

	@Test
	public void emptyFormsSendNothing() throws Exception {
		UserLogin login = open();
		String anonymous = ParseUser.getCurrentUser().getObjectId();

		// Only the password is empty; the toast is read at once, with no polling, so the check has
		// to happen before anything is sent.
		logIn(login, "someone" + suffix, "");
		assertEquals(login.getString(R.string.user_login_empty_fields), ShadowToast.getTextOfLatestToast());
		signUp(login, "", "", "");
		assertEquals("Please complete the sign up form", ShadowToast.getTextOfLatestToast());

		// One step lets any pending work run before asserting that nothing was sent and no login
		// happened.
		driver.step();
		assertFalse(login.isFinishing());
		assertEquals(anonymous, ParseUser.getCurrentUser().getObjectId());
	}

	// --- the user's taps

	/** The start, then the account screen (with the anonymous user current). */
	UserLogin open() throws Exception {
		// Starting to the guides first leaves the anonymous user current before the account screen
		// opens.
		driver.startToGuides();
		return driver.launch(UserLogin.class);
	}

	UserLogin screen() throws Exception {
		// Waits up to the 10000 limit for the driver's current activity to be a UserLogin and
		// returns it.
		assertTrue(driver.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return driver.current() instanceof UserLogin;
			}
		}, 10000));
		return (UserLogin) driver.current();
	}

	static void logIn(UserLogin login, String name, String password) {
		((EditText) login.findViewById(R.id.user_login_name)).setText(name);
		((EditText) login.findViewById(R.id.user_login_password)).setText(password);
		login.findViewById(R.id.user_login_button).performClick();
	}

	void signUp(UserLogin login, String name, String password, String email) throws Exception {
		// The sign-up form is a dialog fragment tagged signup, opened by this button.
		login.findViewById(R.id.user_signup_button).performClick();
		DialogFragment dialog = dialog(login, "signup");
		((EditText) dialog.getDialog().findViewById(R.id.register_user)).setText(name);
		((EditText) dialog.getDialog().findViewById(R.id.register_password)).setText(password);
		((EditText) dialog.getDialog().findViewById(R.id.register_email)).setText(email);
		dialog.getDialog().findViewById(R.id.register_new_user_button).performClick();
	}

	void twitter(final UserLogin login) throws Exception {
		login.findViewById(R.id.user_twitter_button).performClick();
		// A successful login finishes the screen, so finishing is the sign that it went through.
		assertTrue(driver.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		}, 20000));
	}

	DialogFragment dialog(final UserLogin login, final String tag) throws Exception {
		assertTrue(tag, driver.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag(tag);
				// The fragment can exist before its dialog is created, so both must be non-null
				// and the dialog showing.
				return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
			}
		}, 10000));
		return (DialogFragment) login.getSupportFragmentManager().findFragmentByTag(tag);
	}

	void runUntilToast(final String text) throws Exception {
		// The toast text is the assertion message, so a timeout names the toast that never came.
		assertTrue(text, driver.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 20000));
	}

	// --- the server, through its REST API with the master key

	static String mails() throws Exception {
		// The environment variable overrides the default log path.
		String file = System.getenv("VELVOVIA_MAIL_FILE");
		File mails = new File(file != null ? file : "/tmp/velvovia-backend/mails.log");
		// A missing file reads as empty, so a poll keeps waiting instead of throwing.
		return mails.exists() ? FileUtils.readFileToString(mails, "UTF-8") : "";
	}

	static String signUpOnServer(String name, String password, String email) throws Exception {
		return rest("POST", "users", new JSONObject().put("username", name).put("password", password).put("email", email))
				.getString("objectId");
	}

	static JSONObject find(String path, String key, String value) throws Exception {
		// The where clause is a JSON object of one key and value, URL-encoded into the query
		// string.
		String where = URLEncoder.encode(new JSONObject().put(key, value).toString(), "UTF-8");
		JSONArray results = rest("GET", path + "?where=" + where, null).getJSONArray("results");
		// Fails unless exactly one record matches, naming the path and value.
		assertEquals(path + " " + value, 1, results.length());
		return results.getJSONObject(0);
	}

	static JSONObject pointer(String className, String objectId) throws Exception {
		// The JSON form of a Parse pointer, used above to link a Purchase to a user and a guide.
		return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
	}

	static JSONObject rest(String method, String path, JSONObject body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + "/" + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
		// Each request carries the application id and the master key.
		connection.setRequestProperty("X-Parse-Master-Key", "velvovia-local-master-key");
		// GET requests pass a null body and send none; a body is written as UTF-8 JSON.
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		// Any status of 300 or more fails with method, path and code, before getInputStream, which
		// throws on error statuses.
		assertTrue(method + " " + path + ": " + connection.getResponseCode(), connection.getResponseCode() < 300);
		InputStream in = connection.getInputStream();
		try {
			// The \A delimiter makes the whole response one token, so the body is parsed as one
			// JSON object; an empty body has no token and next() throws.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			in.close();
		}
	}
}
