/*
 * Downloads every Purchase row whose user pointer matches the logged-in user, capped at 1000 rows,
 * as an AsyncTask. The query runs in doInBackground, and onPostExecute passes the list to the
 * listener on the main thread, so the listener must be set before execute. The varargs parameters
 * are not read. On ParseException the error is logged and the listener receives null instead of a
 * list.
 */
package com.velvovia.purchase.parse;

import android.os.AsyncTask;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

public class UserPurchasesDownloader extends AsyncTask<List<ParseObject>, Void, List<ParseObject>> {

	public OnPurchasesRetrievedFromParse purchaseListener;
	final String LOG_TAG = "GetPurchasesForCurrentUser";

	public interface OnPurchasesRetrievedFromParse {
		public void onPurchasesRetrievedFromParse(List<ParseObject> result);
	}

	public UserPurchasesDownloader() {

	}

	public void setListener(OnPurchasesRetrievedFromParse listener) {
		purchaseListener = listener;
	}

	@Override
	protected List<ParseObject> doInBackground(List<ParseObject>... params) {
		Log.i(LOG_TAG, "Getting purchases from Parse");
		ParseUser user = ParseUser.getCurrentUser();
		String userId = user.getObjectId();
		// A fresh ParseUser holding only the current user's id serves as a pointer for the
		// equality match. A logged-in user is required, since getObjectId is called on the current
		// user directly.
		ParseUser userCurrent = new ParseUser();
		userCurrent.setObjectId(userId);
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Purchase");
		query.whereEqualTo("user", userCurrent);
		List<ParseObject> purchaseList = null;
		long startTime = System.currentTimeMillis();
		query.setLimit(1000);
		try {

			purchaseList = query.find();
			long endTime = System.currentTimeMillis();
			long neededTime = endTime - startTime;
			Log.i(LOG_TAG, "***************************************");
			Log.i(LOG_TAG, "Downloading purchases for user " + userId + " PARSE needed "
					+ ((double) neededTime) / 1000 + " seconds.");
		} catch (ParseException e1) {
			Log.d("mNameList", "Error: " + e1.getMessage());
		}
		return purchaseList;
	}

	@Override
	protected void onPostExecute(List<ParseObject> purchasesFromParse) {
		purchaseListener.onPurchasesRetrievedFromParse(purchasesFromParse);
	}
}
