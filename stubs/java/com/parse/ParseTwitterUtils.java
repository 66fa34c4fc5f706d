// Stand-in for Parse's Twitter utils com.parse.ParseTwitterUtils (its sign-in needs Twitter's
// service, which is not rebuilt). The Twitter user is the screen name set with setScreenName; the
// log-in goes through the real Parse SDK and server: a Parse user named after the screen name, with
// a password derived from it, is signed up the first time (isNew() true) and logged in afterwards.
package com.parse;

import android.content.Context;

import com.parse.twitter.Twitter;

import bolts.Continuation;
import bolts.Task;

public final class ParseTwitterUtils {
	private static final Twitter twitter = new Twitter();
	private static boolean initialized;

	public static void initialize(String consumerKey, String consumerSecret) {
		twitter.setConsumerKey(consumerKey);
		twitter.setConsumerSecret(consumerSecret);
		initialized = true;
	}

	public static Twitter getTwitter() {
		return twitter;
	}

	/** The screen name of the Twitter user who logs in next (null: the log-in fails). */
	public static void setScreenName(String screenName) {
		twitter.setScreenName(screenName);
	}

	/** The callback runs on the main looper. */
	public static void logIn(Context context, final LogInCallback callback) {
		if (!initialized) {
			throw new IllegalStateException("You must call ParseTwitterUtils.initialize() before using ParseTwitterUtils");
		}
		final String screenName = twitter.getScreenName();
		Task<ParseUser> logIn;
		if (screenName == null) {
			logIn = Task.forError(new ParseException(ParseException.OTHER_CAUSE, "Twitter log-in failed: no screen name"));
		} else {
			final String password = "twitter:" + twitter.getConsumerSecret() + ":" + screenName;
			logIn = ParseUser.logInInBackground(screenName, password).continueWithTask(new Continuation<ParseUser, Task<ParseUser>>() {
				@Override
				public Task<ParseUser> then(Task<ParseUser> task) {
					boolean unknownUser = task.isFaulted() && task.getError() instanceof ParseException
							&& ((ParseException) task.getError()).getCode() == ParseException.OBJECT_NOT_FOUND;
					if (!unknownUser) {
						return task;
					}
					// First log-in of this screen name: sign it up. Logging out first keeps an
					// anonymous current user from being turned into this one.
					final ParseUser user = new ParseUser();
					user.setUsername(screenName);
					user.setPassword(password);
					return ParseUser.logOutInBackground().continueWithTask(new Continuation<Void, Task<Void>>() {
						@Override
						public Task<Void> then(Task<Void> loggedOut) {
							return user.signUpInBackground();
						}
					}).onSuccess(new Continuation<Void, ParseUser>() {
						@Override
						public ParseUser then(Task<Void> signedUp) {
							return user;
						}
					});
				}
			});
		}
		logIn.continueWith(new Continuation<ParseUser, Void>() {
			@Override
			public Void then(Task<ParseUser> task) {
				if (task.isFaulted()) {
					Exception error = task.getError();
					callback.done(null, error instanceof ParseException ? (ParseException) error : new ParseException(error));
				} else {
					callback.done(task.getResult(), null);
				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}
}
