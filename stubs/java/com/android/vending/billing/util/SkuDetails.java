// Stand-in for Google's in-app billing helper class com.android.vending.billing.util.SkuDetails
// (sample code not served by the registries here); written from this project's callers.
package com.android.vending.billing.util;

public class SkuDetails {
	private final String sku;
	private final String price;

	public SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
