// Stand-in for Google's in-app billing helper class com.android.vending.billing.util.Purchase
// (sample code not served by the registries here); written from this project's callers.
package com.android.vending.billing.util;

public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
