// Stand-in for Google's in-app billing helper com.android.vending.billing.util.IabHelper (sample
// code not served by the registries here). No store is reached and nothing is paid: a purchase
// flow ends in a failure result and nothing is owned, unless a test's own call to
// recordPurchaseForTest(sku) recorded a purchase of that SKU. Prices come from CATALOGUE.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	/** The store's catalogue of the demo content's paid guides: SKU (the guide's gid, lower case) -> price. */
	public static final Map<String, String> CATALOGUE;
	static {
		Map<String, String> catalogue = new HashMap<String, String>();
		catalogue.put("kunsthalle", "2,99 €");
		catalogue.put("pinakothek", "3,49 €");
		CATALOGUE = Collections.unmodifiableMap(catalogue);
	}

	private static final List<String> recordedPurchases = new ArrayList<String>();

	private final Context context;
	private final String signatureBase64;
	private boolean setupDone;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context;
		this.signatureBase64 = base64PublicKey;
	}

	/** Only tests call this: the SKU counts as bought (owned, and its purchase flow succeeds). */
	public static void recordPurchaseForTest(String sku) {
		synchronized (recordedPurchases) {
			if (!recordedPurchases.contains(sku)) {
				recordedPurchases.add(sku);
			}
		}
	}

	/** Only tests call this: forgets the purchases recorded so far. */
	public static void clearPurchasesForTest() {
		synchronized (recordedPurchases) {
			recordedPurchases.clear();
		}
	}

	/** The SKUs recorded by recordPurchaseForTest, for the billing service stand-in. */
	public static ArrayList<String> getRecordedPurchases() {
		synchronized (recordedPurchases) {
			return new ArrayList<String>(recordedPurchases);
		}
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		setupDone = true;
		if (listener != null) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
		}
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone();
		IabResult result;
		Purchase purchase = null;
		if (getRecordedPurchases().contains(sku)) {
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			purchase = new Purchase(sku);
		} else {
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Unable to buy item");
		}
		if (listener != null) {
			listener.onIabPurchaseFinished(result, purchase);
		}
	}

	/** The flow above never waits, so no operation is left to end. */
	public void flagEndAsync() {
	}

	/** No purchase flow waits for an activity's result. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		checkSetupDone();
		Inventory inventory = new Inventory();
		for (String sku : getRecordedPurchases()) {
			inventory.addPurchase(new Purchase(sku));
		}
		if (querySkuDetails && moreSkus != null) {
			for (String sku : moreSkus) {
				String price = CATALOGUE.get(sku.toLowerCase());
				if (price != null) {
					inventory.addSkuDetails(new SkuDetails(sku, price));
				}
			}
		}
		return inventory;
	}

	private void checkSetupDone() {
		if (!setupDone) {
			throw new IllegalStateException("IAB helper is not set up.");
		}
	}
}
