/*
 * Redeems a coupon code for the selected guide through a chain of asynchronous callbacks. Couponer
 * finds the coupon, Purchaser fetches an existing purchase record for the coupon's id, and the
 * rules here then decide whether to upload a new purchase tied to the coupon. Each redeemCoupon
 * call ends with a single true or false sent to OnRedeemFinished. A coupon whose "unique" field is
 * 1 can be redeemed once overall, while any other coupon can be redeemed once per user. A coupon
 * linked to a guide works only for that guide.
 */
package com.velvovia.purchase;

import android.util.Log;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.velvovia.model.Guide;
import com.velvovia.wrapper.GuideWrapper;

public class Redeemer implements Couponer.OnCouponRetrieved, 
Purchaser.OnPurchaseRetrieved, Purchaser.OnPurchaseUploaded{

	public OnRedeemFinished redeemListener;
	/**
	 * Set in onCouponRetrieved before the purchase lookup starts, so onPurchaseRetrieved can read
	 * it.
	 */
	ParseObject couponFromParse;
	boolean couponIsUnique;
	
    public interface OnRedeemFinished {
    	public void onRedeemFinished(boolean couponPurchased);
    }
	
	final String LOG_TAG = "Redeemer";

	String couponCode;
	Guide currentSelectedGuide;
	
	public Redeemer(String couponCode, Guide currentSelectedGuide){
		this.couponCode = couponCode;
		this.currentSelectedGuide = currentSelectedGuide;
	}
	
	public void setListener(OnRedeemFinished listener){
		this.redeemListener = listener;
	}
	
	public void redeemCoupon(){
		Couponer couponer = new Couponer();
		couponer.setListener(this);
		couponer.retrieveCoupon(couponCode);
	}

	/*** Coupon Methods ***/
	
	@Override
	public void onCouponRetrieved(ParseObject couponFromParse) {
		// A missing coupon ends the redemption with false.
		if(couponFromParse != null){
			this.couponFromParse = couponFromParse;
			String couponId = couponFromParse.getObjectId();
			
			// Looks up purchases by the coupon's object id, not by the code the user typed.
			Purchaser purchaser = new Purchaser(couponId);
			purchaser.setPurchaseRetrievedListener(this);
			purchaser.downloadPurchasedCoupon();
		}else{
			Log.i(LOG_TAG, "Coupon is not found in database.");
			sendMessageCouponCannotBePurchased(false);
		}
	}
	
	@Override
	public void onPurchaseRetrieved(ParseObject purchaseFromParse) {
		
		boolean couponIsUnique = checkIfCouponIsUnique(couponFromParse);
		
		if(couponIsUnique){
			
			// For a unique coupon any existing purchase record blocks redemption, whoever made it.
			if(purchaseFromParse == null){
				Log.i(LOG_TAG, "Coupon is not purchased by the user.");
				purchaseCoupon(couponFromParse);
				
			}else{
				Log.i(LOG_TAG, "Unique Coupon is purchased. Cant be purchased again.");
				sendMessageCouponCannotBePurchased(false);
			}
			
		}else{
			
			Log.i(LOG_TAG, "Coupon is not unique.");
			
			boolean userHasRedeemedTheCoupon;
			// For a shared coupon only a purchase by the current user blocks. Purchaser forwards
			// just the first record, so only that record's user is compared.
			if(purchaseFromParse != null){
				userHasRedeemedTheCoupon = hasUserPurchasedTheCoupon(purchaseFromParse);
			}else{
				userHasRedeemedTheCoupon = false;
			}
			
			if(userHasRedeemedTheCoupon){

				Log.i(LOG_TAG, "User has redeemed the coupon.");
				sendMessageCouponCannotBePurchased(false);
				
			}else{
				Log.i(LOG_TAG, "User has not redeemed the coupon.");
				
				purchaseCoupon(couponFromParse);
			}
			
		}
	}
	
	private void purchaseCoupon(ParseObject couponFromParse) {
		
		String guideObjectId = getGuideIdAssociatedToCoupon(couponFromParse);
		
		boolean couponGuidesIsNotEqualToSelectedGuide;
		// A coupon with no guide counts as matching any guide. A coupon for guide "A" with guide
		// "B" selected is refused.
		if(guideObjectId != null) {
			couponGuidesIsNotEqualToSelectedGuide =
					!guideObjectId.equals(currentSelectedGuide.getObjectId());
		}else{
			couponGuidesIsNotEqualToSelectedGuide = false;
		}
		
		if(couponGuidesIsNotEqualToSelectedGuide){
			Log.i(LOG_TAG, "Coupon is for guide " + 
					guideObjectId + " not for "+ currentSelectedGuide.getObjectId());
			sendMessageCouponCannotBePurchased(false);
		}else{

			Purchaser purchaser;
			
			Guide guideOfCoupon = null;
			if(guideObjectId != null){
				GuideWrapper guideWrapper = new GuideWrapper();
				guideOfCoupon = guideWrapper.getGuideFromObjectId(guideObjectId);
			}
			
			// If the coupon's guide cannot be loaded through GuideWrapper, the purchase is
			// recorded against the selected guide instead.
			if(guideOfCoupon != null){
				purchaser = new Purchaser(guideOfCoupon, couponFromParse.getObjectId());
			}else{
				purchaser = new Purchaser(currentSelectedGuide, couponFromParse.getObjectId());
			}
			
			purchaser.setPurchaseUploadedListener(this);
			// The answer comes back in onPurchaseUploaded, which sends the final result.
			purchaser.uploadPurchasedGuideWithCodeToParse();
		}
	}

	@Override
	public void onPurchaseUploaded(boolean wasUploadSuccessfull) {
		if(wasUploadSuccessfull){
			Log.i(LOG_TAG, "Coupon redeemed and purchased to Parse");
			sendMessageCouponHasBeenPurchased(true);
			
		}else{
			Log.i(LOG_TAG, "Error purchasing the coupon to Parse");
			sendMessageCouponCannotBePurchased(false);
		}
	}
	
	/**** PURE Methods ***/
	
	
	private boolean checkIfCouponIsUnique(ParseObject couponFromParse) {
		// Any value of "unique" other than 1 makes the coupon shared.
		boolean couponIsUnique = couponFromParse.getInt("unique") == 1;
		
		return couponIsUnique;
	}

	private void sendMessageCouponHasBeenPurchased(boolean canUserPurchaseWithTheGiveCode) {
		// Always reports true, whatever argument is passed.
		redeemListener.onRedeemFinished(true);
	}

	private void sendMessageCouponCannotBePurchased(boolean canUserPurchaseWithTheGiveCode) {
		// Always reports false, whatever argument is passed.
		redeemListener.onRedeemFinished(false);
	}

	private boolean hasUserPurchasedTheCoupon(
			ParseObject purchaseFromParse) {
		
		String userWhoPurchasedCouponId = 
				purchaseFromParse.getParseObject("user").getObjectId();
		
		// Requires a logged-in Parse user, and the purchase record must hold a "user" pointer.
		String currentUserId = ParseUser.getCurrentUser().getObjectId(); 
				
		return userWhoPurchasedCouponId.equals(currentUserId);
	}

	private boolean checkIfGuideAssociatedIsTheSameAsSelectedGuide(ParseObject couponFromParse) {
		
		String couponGuideId = couponFromParse.getParseObject("guide").getObjectId();
		String idCurrentSelectedGuide = currentSelectedGuide.getObjectId();
		
		return couponGuideId.equals(idCurrentSelectedGuide);
	}
	
	public String getGuideIdAssociatedToCoupon(ParseObject couponFromParse){
		
		// Returns null when the coupon has no "guide" pointer.
		String couponGuideId = null;
		try {
			couponGuideId = couponFromParse.getParseObject("guide").getObjectId();
			
		}catch (NullPointerException e) {
			// coupon has no guide associated
		}
		
		return couponGuideId;
	}
	
	
}
