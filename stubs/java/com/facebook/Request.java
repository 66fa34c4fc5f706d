// Stand-in for the Facebook SDK 3's com.facebook.Request (not served by the registries here): no
// Graph API is reached. The me-request answers, on the main looper, the profile held by its session,
// or an AUTHENTICATION_REOPEN_SESSION error when there is no session (no Facebook log-in).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.Map;

public class Request {
	private final Session session;
	private final GraphUserCallback callback;

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (session == null) {
					callback.onCompleted(null, new Response(new FacebookRequestError(
							FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION, "No open session")));
					return;
				}
				final Map<String, Object> profile = session.getProfile();
				callback.onCompleted(new GraphUser() {
					@Override
					public String getName() {
						return (String) profile.get("name");
					}

					@Override
					public Object getProperty(String propertyName) {
						return profile.get(propertyName);
					}
				}, new Response(null));
			}
		});
	}
}
