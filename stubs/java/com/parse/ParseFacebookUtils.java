// Stand-in for Parse's Facebook utils com.parse.ParseFacebookUtils (not served by the registries
// here; Facebook's sign-in is not rebuilt). The Facebook user is the profile set with setProfile;
// without one the log-in fails. The log-in opens a Session holding that profile (what the
// me-request answers) for the current Parse user, as the real one links Facebook to the anonymous
// current user; with no current user an anonymous one is logged in through the real Parse SDK.
package com.parse;

import android.app.Activity;

import com.facebook.Session;

import java.util.HashMap;
import java.util.Map;

import bolts.Continuation;
import bolts.Task;

public final class ParseFacebookUtils {
	private static Map<String, Object> profile;
	private static Session session;

	/** The Facebook profile of the person who logs in next; a null name: no profile. */
	public static synchronized void setProfile(String name, String email) {
		if (name == null) {
			profile = null;
			return;
		}
		profile = new HashMap<String, Object>();
		profile.put("name", name);
		profile.put("email", email);
	}

	/** The session of the last Facebook log-in, null before one. */
	public static synchronized Session getSession() {
		return session;
	}

	/** The callback runs on the main looper. */
	public static void logIn(Activity activity, final LogInCallback callback) {
		final Map<String, Object> loggingIn;
		synchronized (ParseFacebookUtils.class) {
			loggingIn = profile;
		}
		Task<ParseUser> logIn;
		if (loggingIn == null) {
			logIn = Task.forError(new ParseException(ParseException.OTHER_CAUSE, "Facebook log-in failed: no profile"));
		} else if (ParseUser.getCurrentUser() != null) {
			logIn = Task.forResult(ParseUser.getCurrentUser());
		} else {
			logIn = ParseAnonymousUtils.logInInBackground();
		}
		logIn.continueWith(new Continuation<ParseUser, Void>() {
			@Override
			public Void then(Task<ParseUser> task) {
				if (task.isFaulted()) {
					Exception error = task.getError();
					callback.done(null, error instanceof ParseException ? (ParseException) error : new ParseException(error));
				} else {
					synchronized (ParseFacebookUtils.class) {
						session = new Session(loggingIn);
					}
					callback.done(task.getResult(), null);
				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}
}
