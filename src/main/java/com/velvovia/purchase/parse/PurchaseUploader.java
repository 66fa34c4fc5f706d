/*
 * Records a guide purchase on Parse as a new Purchase row that points to the guide, the current
 * user and, when a coupon id was supplied, the coupon. uploadPurchaseFromGuide builds the row and
 * saves it asynchronously. The save callback reports success or failure as a boolean to the
 * listener, which must be set beforehand. The stored location is the app's current city
 * coordinates, not a device fix.
 */
package com.velvovia.purchase.parse;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.velvovia.application.VelvoVia;
import com.velvovia.model.Guide;
import com.velvovia.util.StringUtil;

public class PurchaseUploader {

	Guide guide;
	final String LOG_TAG = "PurchaserUploader";
	public OnPurchaseUploadedToParse purchaseListener;
	String couponId;

	public interface OnPurchaseUploadedToParse {
		public void onPurchaseUploadedToParse(boolean result);
	}

	public PurchaseUploader(Guide guide) {
		this.guide = guide;
	}

	public PurchaseUploader(Guide guide, String couponId) {
		this.guide = guide;
		this.couponId = couponId;
	}

	public void setListener(OnPurchaseUploadedToParse listener) {
		this.purchaseListener = listener;
	}

	public void uploadPurchaseFromGuide() {
		ParseGeoPoint geopoint = getCurrentGeoLocation();
		ParseUser parseUser = ParseUser.getCurrentUser();
		ParseObject purchase = new ParseObject("Purchase");
		// createWithoutData yields a pointer holding only the id, so the guide itself is not
		// uploaded again.
		ParseObject guideFromPurchase = ParseObject.createWithoutData("Guide", guide.getObjectId());
		float price = StringUtil.extractNumberFromString(guide.getPrice());
		// A coupon purchase records revenue 0 and attaches the coupon pointer. Otherwise revenue
		// is the number StringUtil extracts from the guide's price text.
		if (couponId != null) {
			ParseObject coupon = ParseObject.createWithoutData("Coupon", couponId);
			purchase.put("coupon", coupon);
			purchase.put("revenue", 0);
		} else {
			purchase.put("revenue", price);
		}

		purchase.put("guide", guideFromPurchase);
		purchase.put("location", geopoint);
		purchase.put("user", parseUser);

		purchase.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {

					boolean wasUploadSuccessfull = true;
					purchaseListener.onPurchaseUploadedToParse(wasUploadSuccessfull);
				} else {
					// Any save error reaches the listener as false after the stack trace is
					// printed.
					e.printStackTrace();
					boolean wasUploadSuccessfull = false;
					purchaseListener.onPurchaseUploadedToParse(wasUploadSuccessfull);
				}
			}
		});
	}

	private ParseGeoPoint getCurrentGeoLocation() {

		VelvoVia yopegu = (VelvoVia) VelvoVia.getYopeguContext();

		Double latitude = yopegu.getLatitudeCurrentLocatedCity();
		Double longitude = yopegu.getLongitudeCurrentLocatedCity();

		ParseGeoPoint geoPoint = new ParseGeoPoint(latitude, longitude);

		return geoPoint;
	}
}
