// Stand-in for the Facebook SDK 3's com.facebook.Response (not served by the registries here);
// written from this project's callers.
package com.facebook;

public class Response {
	private final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
