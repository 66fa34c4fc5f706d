// Stand-in for Google Play's in-app billing AIDL interface com.android.vending.billing.
// IInAppBillingService (not served by the registries here). No store runs: Stub.asInterface
// answers a local service whatever binder it is given (under Robolectric the bound binder is
// null), and getPurchases lists only the SKUs a test recorded with IabHelper.recordPurchaseForTest.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.util.IabHelper;

import java.util.ArrayList;

public interface IInAppBillingService {

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	abstract class Stub {

		public static IInAppBillingService asInterface(IBinder binder) {
			return new IInAppBillingService() {
				@Override
				public Bundle getPurchases(int apiVersion, String packageName, String type,
						String continuationToken) {
					ArrayList<String> skus = IabHelper.getRecordedPurchases();
					ArrayList<String> data = new ArrayList<String>();
					ArrayList<String> signatures = new ArrayList<String>();
					for (String sku : skus) {
						data.add("{\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku
								+ "\",\"purchaseState\":0}");
						signatures.add("");
					}
					Bundle purchases = new Bundle();
					purchases.putInt("RESPONSE_CODE", IabHelper.BILLING_RESPONSE_RESULT_OK);
					purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
					purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
					purchases.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
					return purchases;
				}
			};
		}
	}
}
