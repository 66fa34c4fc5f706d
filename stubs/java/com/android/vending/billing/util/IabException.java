// Stand-in for Google's in-app billing helper class com.android.vending.billing.util.IabException
// (sample code not served by the registries here); written from this project's callers.
package com.android.vending.billing.util;

public class IabException extends Exception {
	private final IabResult result;

	public IabException(int response, String message) {
		super(message);
		result = new IabResult(response, message);
	}

	public IabResult getResult() {
		return result;
	}
}
