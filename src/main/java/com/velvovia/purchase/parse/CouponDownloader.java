/*
 * Looks up Coupon records on Parse whose code field equals the string given to the constructor,
 * and passes the found list to a listener. The query runs in the doInBackground override. Its
 * result goes to onPostExecute, which hands it to the registered callback without a check, so
 * setListener must be called before the operation finishes. A failed query is only logged, and the
 * listener then receives null.
 */
package com.velvovia.purchase.parse;

import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.velvovia.model.Guide;
import com.velvovia.syncronization.parse.ParseOperation;

import java.util.List;

public class CouponDownloader extends ParseOperation {

	public OnCouponDownloadedFromParse couponFromListener;
	final String LOG_TAG = "CouponDownloader";

	public interface OnCouponDownloadedFromParse {
		public void onCouponDownloadedFromParse(List<ParseObject> result);
	}

	String couponCode;
	Guide guide;

	public CouponDownloader(String couponCode) {
		this.couponCode = couponCode;
	}

	public void setListener(OnCouponDownloadedFromParse listener) {
		couponFromListener = listener;
	}

	@Override
	protected List<ParseObject> doInBackground(List<ParseObject>... params) {
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Coupon");

		// Retrieve the object by couponCode
		query.whereEqualTo("code", couponCode);

		List<ParseObject> couponList = null;

		// Timing covers only the blocking find call and is logged in seconds, so 1500 ms shows as
		// 1.5.
		long startTime = System.currentTimeMillis();
		query.setLimit(1000);
		try {
			couponList = query.find();
			long endTime = System.currentTimeMillis();
			long neededTime = endTime - startTime;
			Log.i(LOG_TAG, "***************************************");
			Log.i(LOG_TAG, "Downloading coupon " + couponCode + " PARSE needed "
					+ ((double) neededTime) / 1000 + " seconds.");
		} catch (ParseException e) {
			Log.d("mNameList", "Error: " + e.getMessage());
		}

		return couponList;
	}

	@Override
	protected void onPostExecute(List<ParseObject> couponFromParse) {
		couponFromListener.onCouponDownloadedFromParse(couponFromParse);
	}

}
