/*
 * Reads and writes purchase records in Parse for a guide, a coupon id or both, and marks guides as
 * purchased in the local database. The constructor used decides what is available:
 * downloadPurchasedCoupon needs couponId, uploadPurchasedGuideToParse needs guide, and
 * uploadPurchasedGuideWithCodeToParse needs both. Results come back asynchronously through the
 * downloader and uploader callbacks and are forwarded to the two listeners, which must be set
 * before a request starts.
 */
package com.velvovia.purchase;

import android.util.Log;

import com.parse.ParseObject;
import com.velvovia.model.Guide;
import com.velvovia.model.saver.GuideSaver;
import com.velvovia.purchase.parse.PurchaseDownloader;
import com.velvovia.purchase.parse.PurchaseUploader;
import com.velvovia.util.AsyncTaskUtil;

import java.util.ArrayList;
import java.util.List;

public class Purchaser implements PurchaseDownloader.OnPurchaseDownloadedFromParse, 
								  PurchaseUploader.OnPurchaseUploadedToParse{

	final String LOG_TAG = "Purchaser";
	
	Guide guide;
	String couponId;
	ParseObject couponFromParse;

	public OnPurchaseRetrieved purchaseRetrievedListener;
	public void setPurchaseRetrievedListener(OnPurchaseRetrieved listener){
		this.purchaseRetrievedListener = listener;
	}
	
	public OnPurchaseUploaded purchaseUploadedListener;
	public void setPurchaseUploadedListener(OnPurchaseUploaded listener){
		this.purchaseUploadedListener = listener;
	}
	
    public interface OnPurchaseRetrieved {
    	public void onPurchaseRetrieved(ParseObject purchaseFromParse);
    }
    
    public interface OnPurchaseUploaded {
    	public void onPurchaseUploaded(boolean wasSuccessfull);
    }
	
	public Purchaser(Guide guide, String couponId){
		this.guide = guide;
		this.couponId = couponId;
	}
	
	public Purchaser(Guide guide){
		this.guide = guide;
	}
	
	public Purchaser(String couponId) {
		this.couponId = couponId;
	}

	/***
	 * DOWNLOAD PURCHASED COUPON
	 ***/
	public boolean downloadPurchasedCoupon() {
		// Looks up the purchase records that reference this coupon id.
		PurchaseDownloader purchaseDownloader = new PurchaseDownloader(couponId);
		purchaseDownloader.setListener(this);
		AsyncTaskUtil.executeParallel(purchaseDownloader);
		// The return value is always false; the outcome arrives only through onPurchaseRetrieved.
		return false;
	}

	@Override
	public void onPurchaseDownloadedFromParse(List<ParseObject> purchasesFromParse) {
		
		// Only the first record is forwarded; an empty list forwards null, which callers treat as
		// the coupon not having been bought.
		boolean purchaseForCouponWasFound = purchasesFromParse.size() > 0;
		
		if (purchaseForCouponWasFound) {
			Log.i(LOG_TAG, "Coupon purchased.");

			ParseObject purchase = purchasesFromParse.get(0);
			returnThePurchaseFromParse(purchase);

		} else {
			Log.i(LOG_TAG, "Coupon is not purchased.");

			returnNoPurchaseFromParse(null);
		}
		
	}

	/**** HELPER METHODS ******/
	
	private void returnThePurchaseFromParse(ParseObject purchase) {
		// A null first element produces no callback.
		if (purchase != null) {
			purchaseRetrievedListener.onPurchaseRetrieved(purchase);
		}
	}

	private void returnNoPurchaseFromParse(Object couponId) {
		purchaseRetrievedListener.onPurchaseRetrieved(null);
	}
	
	/***
	 * UPLOAD PURCHASED GUIDE
	 ***/
	public void uploadPurchasedGuideToParse() {
		// Uses the guide-only constructor, so no coupon id is attached to the record.
		PurchaseUploader purchaseUploader = new PurchaseUploader(guide);
		purchaseUploader.setListener(this);
		purchaseUploader.uploadPurchaseFromGuide();
	}
	
	public void uploadPurchasedGuideWithCodeToParse() {
		// Attaches the coupon id, so later coupon lookups find this purchase.
		PurchaseUploader purchaseUploader = new PurchaseUploader(guide, couponId);
		purchaseUploader.setListener(this);
		purchaseUploader.uploadPurchaseFromGuide();
	}
	
	@Override
	public void onPurchaseUploadedToParse(boolean wasUploadSuccessfull) {
		// The flag is forwarded unchanged, and purchaseUploadedListener must be set beforehand.
		if(wasUploadSuccessfull){
			Log.i(LOG_TAG, "Purchase succesfully uploaded");
			purchaseUploadedListener.onPurchaseUploaded(true);
			
		}else{
			Log.i(LOG_TAG, "Purchase upload error");
			purchaseUploadedListener.onPurchaseUploaded(false);
		}	
	}

	/**DATABASE UPDATING METHODS**/
	
	public void purchaseGuideInDb(Guide guide){
		
		// Changes the guide that is passed in rather than this Purchaser's own guide, then saves
		// it as a one-element list through GuideSaver.
		guide.setPurchased(true);
		updateGuideIntoDatabase(guide);
	}
	
	private void updateGuideIntoDatabase(Guide guide) {
		List<Guide> listWithOneGuideToUpdate = new ArrayList<Guide>();
		GuideSaver guideSaver = new GuideSaver();
		
		listWithOneGuideToUpdate.add(guide);
		
		guideSaver.updateGuidesInDb(listWithOneGuideToUpdate);
	}

}
