/*
 * Wraps Google Play in-app billing for buying guides and for reading their prices and ownership,
 * using both the IabHelper utility and a direct binding to the Play billing service.
 * startBillingHelper has to run first, because it sets the application object and the helper that
 * buyGuide, bindService, unbindService and the price lookup rely on. buyGuide starts a purchase
 * flow for the selected guide, and its callback tells the registered purchase listener when the
 * returned SKU matches that guide. bindService connects the raw billing service and notifies the
 * Play listener; only after that can getOwedGuides ask for owned SKUs.
 * setPriceOfGuidesFromGooglePlay queries SKU details for paid guides and fills in prices that are
 * still missing.
 */
package com.velvovia.purchase;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.util.IabException;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.velvovia.application.VelvoVia;
import com.velvovia.model.Guide;

import java.util.ArrayList;
import java.util.List;

public class Billing extends Activity {
	
	String LOG_TAG = "BillingController";
	
	/**
	 * Application object, assigned in startBillingHelper; every later call that uses it needs that
	 * method to have run.
	 */
	VelvoVia yopegu;
	IabHelper billingHelper;
	/**
	 * Guide of the purchase in progress, kept so the asynchronous result can be matched against
	 * its lowercased gid.
	 */
	Guide currentGuideToBuy;
	
	OnGooglePurchaseFinished purchaseListener = null;
	OnGooglePlayConnected googlePlayListener = null;
	
	public IabHelper getBillingHelper(){
		return this.billingHelper;
	}
	
	public void startBillingHelper(){
		yopegu = (VelvoVia) VelvoVia.getYopeguContext();
		
		billingHelper = new IabHelper(
				VelvoVia.getYopeguContext(),
				"YOUR_BASE64_ENCODED_PUBLIC_KEY"  
				);
		// Setup completes asynchronously and its result is only logged, so callers get no signal
		// here of whether billing is usable.
		billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener(){
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.i(LOG_TAG, "Problem setting up In-app Billing: " + result);

				}else{
					Log.i(LOG_TAG, "No problem in setting up In-app Billing: " + result);
				}
			}
		});
	}

	
	public void registerGooglePlayListener(OnGooglePlayConnected listener){
		googlePlayListener = listener;
	}

	public void registerPurchaseDownloadListener(OnGooglePurchaseFinished listener){
		this.purchaseListener = listener;
	}
	
	public void buyGuide(Activity caller){
		
		IabHelper.OnIabPurchaseFinishedListener iabFinishedListener = createPurchaseListener();
		
		currentGuideToBuy = yopegu.getCurrentSelectedGuide();
		String currentGuideToBuyGid = currentGuideToBuy.getGid();
		
		try{
		// 10001 is the request code the purchase result is tied to, and the empty string is passed
		// as the extra data stored with the purchase.
		billingHelper.launchPurchaseFlow(
				caller,
				currentGuideToBuyGid.toLowerCase(), // the sku must be lowercase
				10001, 
				iabFinishedListener, 
				"");
		}catch (IllegalStateException e) {
			// The helper throws IllegalStateException when it cannot start the flow, for example
			// while another asynchronous operation is still flagged. Clearing the flag lets a
			// later attempt start, but this purchase is not retried.
			billingHelper.flagEndAsync();
		}
	}
	
	private IabHelper.OnIabPurchaseFinishedListener createPurchaseListener(){
		
		IabHelper.OnIabPurchaseFinishedListener changedFinishedListener = new IabHelper.OnIabPurchaseFinishedListener(){
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				
				// A failure is only logged, and no listener is told about it.
				if (result.isFailure()) {
					Log.i(LOG_TAG,"Purchase failed!");
					
				}else if (info.getSku().equals(currentGuideToBuy.getGid().toLowerCase())) {
					// This branch is reached only for a successful result whose SKU equals the
					// lowercased gid, for example gid "Rome01" and SKU "rome01"; a success for any
					// other SKU does nothing.
					Log.i(LOG_TAG,"Purchase sucessful with the response: " + result.getMessage());
					
					Log.i(LOG_TAG, "Purchase will be tracked by Google Analytics...");
					trackPurchaseWithGoogleAnalytics(info);

					// purchaseListener must be registered before a matching purchase succeeds.
					purchaseListener.onGooglePurchaseFinished();
				}
		    }

			private void trackPurchaseWithGoogleAnalytics(Purchase info) {
			}

			
		};
		
		return changedFinishedListener;
	}
	
	/**
	 * Holds the raw billing service between onServiceConnected and onServiceDisconnected;
	 * getOwedGuides needs it to be non-null.
	 */
	ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
			// googlePlayListener must be registered before bindService, because this call is made
			// as soon as the connection is established.
			googlePlayListener.onGooglePlayConnected();
		}
	};
	
	public void bindService(){
		// The intent is restricted to the Play Store package, so the bind resolves only to its
		// billing service; BIND_AUTO_CREATE starts the service if it is not running.
		yopegu.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), connection,
				Context.BIND_AUTO_CREATE);
	}
	
	IInAppBillingService billingService;
	
	public void unbindService(){
		if (connection != null) {
			yopegu.unbindService(connection);
		}
	}
	
	
	public ArrayList<String> getOwedGuides(){
		Bundle ownedItems = null;
		try {
			// Uses billing API version 3 and item type "inapp"; the null continuation token
			// returns only the first page of owned items.
			ownedItems = billingService.getPurchases(3, yopegu.getPackageName(), "inapp", null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		ArrayList<String> ownedSkus = new ArrayList<String>();
		if(ownedItems != null){
			// A response code of 0 means success; on a remote error, a null bundle or any other
			// code the empty list is returned.
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0){
			 	ownedSkus =ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			}
		}
		return ownedSkus;
	}
	
	
	public void setPriceOfGuidesFromGooglePlay(List<Guide> guidesFromParse){
		
		try {
			// A NullPointerException anywhere in the lookup is caught below and only logged, so
			// every guide keeps the price it already had.
			Inventory inventory = getInventoryOfGuides(guidesFromParse);
			
			if( inventory != null){
				savePriceOfGuidesFromInventory(guidesFromParse, inventory);
			}
			
		} catch (NullPointerException e) {
			Log.i(LOG_TAG, "Could not retrieve prices from google play.");
		}
		
	}
	
	
	private Inventory getInventoryOfGuides(List<Guide> guidesFromParse){
		ArrayList<String> skuList = new ArrayList<String> ();
		
		for (Guide guide : guidesFromParse) { 
			
			// Only guides with getFree() equal to 0 count as paid and are queried; for free flags
			// 0, 1, 0 that gives two SKUs.
			if(guide.getFree() == 0){
				skuList.add(guide.getGid());
			}
		}

		Inventory inventory = null;
		// With no paid guides no query is made and null is returned, so the caller skips saving.
		if(!skuList.isEmpty()){
			try {
				// Passing true also fetches SKU details, which carry the prices; the call blocks
				// while it contacts the service.
				inventory = billingHelper.queryInventory(true, skuList);
			} catch (IabException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		
		return inventory;
	}
	
	private void savePriceOfGuidesFromInventory(List<Guide> guidesFromParse, Inventory inventory) {
		for (Guide guide : guidesFromParse) {
			
			 boolean guideIsNotFree = (guide.getFree() == 0);
			 boolean priceIsNull = (null == guide.getPrice());
			 
			 // Only paid guides that have no price yet are filled in; a price that is already set
			 // is never overwritten.
			 if(guideIsNotFree && priceIsNull){
				 try {
					 // getSkuDetails gives null for a SKU missing from the inventory, and the
					 // resulting exception skips just this guide while the loop goes on.
					 String priceString = inventory.getSkuDetails(guide.getGid()).getPrice();
					 
					 Log.i(LOG_TAG, "Setting price: " + priceString + " into guide " + guide.getTitle());
					 
					 if(priceString != null){
						 guide.setPrice(priceString);
					 }
					 
				 } catch (NullPointerException e) {
					 // no sku details for this guide
				 }
			 }
		}
	}
	
    /**
     * Callback for a successful purchase of the guide that was being bought.
     */
    public interface OnGooglePurchaseFinished {
    	
    	public void onGooglePurchaseFinished();
    	
    }
    
    /**
     * Callback fired once the raw billing service is bound.
     */
    public interface OnGooglePlayConnected {
    	
    	public void onGooglePlayConnected();
    	
    }
    
    

}
