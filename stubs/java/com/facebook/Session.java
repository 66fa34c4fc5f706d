// Stand-in for the Facebook SDK 3's com.facebook.Session (not served by the registries here): an
// opened session holding the profile the me-request answers (set through ParseFacebookUtils).
package com.facebook;

import java.util.HashMap;
import java.util.Map;

public class Session {
	private final Map<String, Object> profile;

	public Session(Map<String, Object> profile) {
		this.profile = new HashMap<String, Object>(profile);
	}

	Map<String, Object> getProfile() {
		return profile;
	}
}
