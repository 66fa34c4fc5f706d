/*
 * Fetches the current user's Purchase records that point to one coupon, identified by its object
 * id. It works as a standard AsyncTask: doInBackground runs the blocking Parse query off the main
 * thread, and onPostExecute passes the list to the listener on the main thread. The listener is
 * read without a check, so set it before calling execute. On a Parse error the list stays null and
 * the listener receives null.
 */
package com.velvovia.purchase.parse;

import android.os.AsyncTask;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

public class PurchaseDownloader extends AsyncTask<List<ParseObject>, Void, List<ParseObject>> {

	public OnPurchaseDownloadedFromParse purchaseListener;
	final String LOG_TAG = "PurchaserDownloader";

	public interface OnPurchaseDownloadedFromParse {
		public void onPurchaseDownloadedFromParse(List<ParseObject> result);
	}

	String couponObjectId;

	public PurchaseDownloader(String couponObjectId) {
		this.couponObjectId = couponObjectId;
	}

	public void setListener(OnPurchaseDownloadedFromParse listener) {
		purchaseListener = listener;
	}

	@Override
	protected List<ParseObject> doInBackground(List<ParseObject>... params) {
		// Requires a logged-in user, because getObjectId is called on the result directly. Only
		// that id is used, to build the pointer below.
		ParseUser currentUser = ParseUser.getCurrentUser();
		String userId = currentUser.getObjectId();
		ParseUser userCurrent = new ParseUser();
		userCurrent.setObjectId(userId);
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Purchase");

		// A Coupon object carrying just the id acts as a pointer, so the query matches on the
		// reference rather than on coupon fields.
		ParseObject couponParse = new ParseObject("Coupon");
		couponParse.setObjectId(couponObjectId);
		
		// Retrieve the current user's purchases of this coupon
		query.whereEqualTo("coupon", couponParse);
		query.whereEqualTo("user", userCurrent);

		List<ParseObject> purchaserList = null;

		long startTime = System.currentTimeMillis();
		query.setLimit(1000);
		try {
			purchaserList = query.find();
			long endTime = System.currentTimeMillis();
			long neededTime = endTime - startTime;
			Log.i(LOG_TAG, "***************************************");
			Log.i(LOG_TAG, "Downloading purchase for coupon " + couponObjectId + " PARSE needed "
					+ ((double) neededTime) / 1000 + " seconds.");
		} catch (ParseException e) {
			Log.d("mNameList", "Error: " + e.getMessage());
		}

		return purchaserList;
	}

	@Override
	protected void onPostExecute(List<ParseObject> purchasesFromParse) {
		purchaseListener.onPurchaseDownloadedFromParse(purchasesFromParse);
	}

}
