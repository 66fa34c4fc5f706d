/*
 * Looks up a coupon by its code in Parse on a background task and passes the result to the
 * registered listener. retrieveCoupon starts a CouponDownloader with this object as its callback.
 * onCouponDownloadedFromParse then forwards the first coupon found, or null when the list is empty
 * or its first entry is null.
 */
package com.velvovia.purchase;

import com.parse.ParseObject;
import com.velvovia.model.Guide;
import com.velvovia.purchase.parse.CouponDownloader;
import com.velvovia.util.AsyncTaskUtil;

import java.util.List;

public class Couponer implements CouponDownloader.OnCouponDownloadedFromParse  {

	final String LOG_TAG = "Couponer";
	
	public OnCouponRetrieved couponListener;
	
    public interface OnCouponRetrieved {
    	public void onCouponRetrieved(ParseObject couponFromParse);
    }
	
	public void setListener(OnCouponRetrieved listener){
		this.couponListener = listener;
	}
	
	/**
	 * setListener must be called before this, since every answer goes to couponListener.
	 */
	public void retrieveCoupon(String couponCode){
		CouponDownloader couponDownloader = new CouponDownloader(couponCode);
		couponDownloader.setListener(this);
		AsyncTaskUtil.executeParallel(couponDownloader);
	}

	@Override
	public void onCouponDownloadedFromParse(List<ParseObject> couponsFromParse) {
		
		// A null list produces no callback at all, so the listener waits without an answer.
		if(couponsFromParse != null){
			if(couponsFromParse.size() > 0){

				// Only the first match is used, even if several coupons share the code.
				ParseObject couponDownloaded = couponsFromParse.get(0);
				if(couponDownloaded != null){
					couponListener.onCouponRetrieved(couponDownloaded);

				}else{
					couponListener.onCouponRetrieved(null);
				}
			}else{
				couponListener.onCouponRetrieved(null);
			}
		}
	}

	public boolean checkIfCurrentGuideBelongsToCoupon(Guide currentSelectedGuide,
			ParseObject couponFromParse) {
		
		
		return false;
	}
	
	
	
	

}
