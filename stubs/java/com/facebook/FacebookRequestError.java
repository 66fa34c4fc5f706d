// Stand-in for the Facebook SDK 3's com.facebook.FacebookRequestError (not served by the
// registries here); written from this project's callers.
package com.facebook;

public class FacebookRequestError {
	private final Category category;
	private final String errorMessage;

	public enum Category {
		AUTHENTICATION_RETRY, AUTHENTICATION_REOPEN_SESSION, OTHER
	}

	public FacebookRequestError(Category category, String errorMessage) {
		this.category = category;
		this.errorMessage = errorMessage;
	}

	public Category getCategory() {
		return category;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
