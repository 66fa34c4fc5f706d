/*
 * Runs the per-city synchronization as a chain of four background tasks, for locations, guides,
 * stations and tours. Each task is started from the completion callback of the one before, so they
 * run one after another even though each is launched with executeParallel. The isItAnUpdate field,
 * set once per intent, decides for every step whether the update form of the task is built.
 * Between the guide and station steps, purchase flags and prices are applied to the city's
 * published guides and saved. Broadcasts announce IN_PROGRESS once the chain is started and END
 * after the tour step has recorded the city as synchronized.
 */
package com.velvovia.syncronization.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.velvovia.application.VelvoVia;
import com.velvovia.apppreferences.YopeguSharedPreferences;
import com.velvovia.model.City;
import com.velvovia.model.Guide;
import com.velvovia.model.saver.GuideSaver;
import com.velvovia.purchase.Billing;
import com.velvovia.syncronization.GuideSyncronization;
import com.velvovia.syncronization.LocationSyncronization;
import com.velvovia.syncronization.StationSyncronization;
import com.velvovia.syncronization.TourSyncronization;
import com.velvovia.util.AsyncTaskUtil;
import com.velvovia.wrapper.CityWrapper;
import com.velvovia.wrapper.GuideWrapper;

import java.util.List;

public class BigSyncronizationService extends IntentService implements LocationSyncronization.OnLocationSyncCompleted, GuideSyncronization.OnGuideSyncCompleted, StationSyncronization.OnStationSyncCompleted, TourSyncronization.OnTourSyncCompleted {
	
	/**
	 * Actions of the broadcasts sent by communicatingProcess; receivers tell start from finish
	 * only by these strings, since no extras are attached.
	 */
	public static final String CITY_SYNC_IN_PROGRESS = "com.velvovia.syncronization.service.action.CITY_SYNC_IN_PROGRESS";
	public static final String CITY_SYNC_END = "com.velvovia.syncronization.service.action.CITY_SYNC_END";
    String LOG_TAG = "SyncEngineService";

    LocationSyncronization locationSyncronization;
    GuideSyncronization guideSyncronization;
    StationSyncronization stationSyncronization;
    TourSyncronization tourSyncronization;
    
    City currentCity;
    
    GuideWrapper guideWrapper;
    CityWrapper cityWrapper;

    boolean syncCity;
    boolean updateCity;

	YopeguSharedPreferences yopeguSharedPreferences;
	VelvoVia yopegu;
	Billing billingController;
	List<Guide> purchasedGuidesFromParse;
	List<String> purchasedGuides;
	List<Guide> guides;
	boolean mustContinue;
	/**
	 * Shared by all four steps of one run; each sync method reads it to choose between the update
	 * constructor and the from-scratch one.
	 */
	boolean isItAnUpdate;
	
	public BigSyncronizationService() {
		super("BigSyncronizationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		yopegu = (VelvoVia) VelvoVia.getYopeguContext();
		yopeguSharedPreferences = yopegu.getYopeguSharedPreferences();

		// fromScratch is checked first, so an intent with both extras true runs a full sync; with
		// neither set, no sync is started at all.
		boolean syncCity = intent.getBooleanExtra("fromScratch", false);
		boolean updateCity = intent.getBooleanExtra("update", false);
		City currentSelectedCity = yopegu.getCurrentSelectedCity();
		
		if (syncCity) {
        	Log.i(LOG_TAG, "Activating sync of the city: " + currentSelectedCity.getTitle());
            isItAnUpdate = false;
    		syncCity(currentSelectedCity);
		}
		else if (updateCity) {
        	Log.i(LOG_TAG, "Activating update of the city: " + currentSelectedCity.getTitle());
            isItAnUpdate = true;
    		syncCity(currentSelectedCity);
		}
		// Sent as soon as the location task has been launched, before anything has finished, and
		// also when no sync was started.
		communicatingProcess(CITY_SYNC_IN_PROGRESS);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops references to any task objects and helpers still held, then requests a garbage
		// collection.
		locationSyncronization = null;
		guideSyncronization = null;
		stationSyncronization = null;
		tourSyncronization = null;
		cityWrapper = null;
		currentCity = null;
		billingController = null;
		System.gc();
	}
	
    /**
     * Only the location step is started here; every later step follows from the completion
     * callbacks.
     */
    public void syncCity(City currentCity) {
		syncLocationsForCity(currentCity);
	}
	
	private void syncLocationsForCity(City currentCity) {
		if (isItAnUpdate)
			locationSyncronization = new LocationSyncronization(currentCity, isItAnUpdate);
		else
			locationSyncronization = new LocationSyncronization(currentCity);
    	locationSyncronization.setListener(this);
    	AsyncTaskUtil.executeParallel(locationSyncronization);		
	}
	
	@Override
	public void onLocationSyncCompleted(City currentCity) {
    	locationSyncronization = null;
		Log.i(LOG_TAG, "Sync of " + currentCity.getTitle() + "'s locations is now completed");
		// The guide step begins only after locations are done, keeping the four steps strictly in
		// sequence.
		syncGuidesForCity(currentCity);
	}
	
	private void syncGuidesForCity(City currentCity) {
		if (isItAnUpdate)
			guideSyncronization = new GuideSyncronization(currentCity, isItAnUpdate);
		else
			guideSyncronization = new GuideSyncronization(currentCity);
    	guideSyncronization.setListener(this);
    	AsyncTaskUtil.executeParallel(guideSyncronization);
		
	}
	
	@Override
	public void onGuideSyncCompleted(City currentCity) {
    	guideSyncronization = null;
		Log.i(LOG_TAG, "Sync of " + currentCity.getTitle() + "'s guides is now completed");
		Log.i(LOG_TAG, "Getting purchases of guides from the city: " + currentCity.getTitle());
		// Purchase flags and prices are applied and saved before the station task is launched, on
		// whichever thread delivered this callback.
		getPurchasesOfGuidesFromCity(currentCity);
		syncStationsForLocatedCity(currentCity);
	}
	
	private void getPurchasesOfGuidesFromCity(City currentCity) {
		guideWrapper = new GuideWrapper();
		// Works only on the published guides of the city; the same list passes through both Google
		// Play steps and is then saved.
		guides = guideWrapper.getPublishedGuidesFromCity(currentCity);

		setPurchasedGuidesFromCityFromGooglePlay(guides);
		setPriceOfGuidesFromCityFromGooglePlay(guides);
		saveChangesInDb(guides);
	}

	private void setPurchasedGuidesFromCityFromGooglePlay(List<Guide> guides) {
		purchasedGuides = yopegu.getPurchasedGuides();
		// With no purchased list available, no guide is marked here, free ones included.
		if (purchasedGuides != null){
			for (Guide guide: guides) {
				// A guide counts as free only when getFree() returns exactly 1; for example, a
				// free guide whose gid is missing from the purchased list is still marked
				// purchased. The flag is only ever set to true here, never cleared.
				boolean isGuideFree = (guide.getFree() == 1) ? true : false; 
				if (purchasedGuides.contains((guide.getGid())) || isGuideFree)
					guide.setPurchased(true);
			}
		}			
	}
	
	private void setPriceOfGuidesFromCityFromGooglePlay(List<Guide> guides) {
		billingController = yopegu.getGooglePlayBillingController();
		// Prices are set on the same Guide objects, so the list passed to saveChangesInDb carries
		// both purchase flags and prices.
		billingController.setPriceOfGuidesFromGooglePlay(guides);
	}
	
	private void saveChangesInDb(List<Guide> guides) {
		GuideSaver guideSaver = new GuideSaver();
		guideSaver.updateGuidesInDb(guides);
	}
	
	private void syncStationsForLocatedCity(City currentCity) {
		if (isItAnUpdate)
			stationSyncronization = new StationSyncronization(currentCity, isItAnUpdate);
		else
			stationSyncronization = new StationSyncronization(currentCity);
    	stationSyncronization.setListener(this);
    	AsyncTaskUtil.executeParallel(stationSyncronization);
	}
	
	@Override
	public void onStationSyncCompleted(City currentCity) {
    	stationSyncronization = null;
		Log.i(LOG_TAG, "Sync of " + currentCity.getTitle() + "'s stations is now completed");
		syncToursForStations(currentCity);
	}
	
	private void syncToursForStations(City currentCity) {
		if (isItAnUpdate)
			tourSyncronization = new TourSyncronization(currentCity, isItAnUpdate);
		else
			tourSyncronization = new TourSyncronization(currentCity);
    	tourSyncronization.setListener(this);
    	AsyncTaskUtil.executeParallel(tourSyncronization);
	}
	
	@Override
	public void onTourSyncCompleted(City currentCity) {
    	tourSyncronization = null;
		Log.i(LOG_TAG, "Sync of " + currentCity.getTitle() + "'s tours is now completed");
		Log.i(LOG_TAG, "Registering city " + currentCity.getTitle() + " syncronization into preferences");
		Log.i(LOG_TAG, "********************************************");
		// Runs only after the last step: marks the app as having run, records the city as
		// synchronized for the app and for this session, and stores its title as the last known
		// city.
		yopegu.setAppHasRun(true);
		yopegu.setCurrentSyncronizedCity(currentCity);
		yopegu.setCitySyncronizedInSession(currentCity);
		yopegu.getYopeguSharedPreferences().setLastKnownCity(currentCity.getTitle());
		communicatingProcess(CITY_SYNC_END);
	}

	/**
	 * Sends an implicit broadcast carrying only the action string.
	 */
	private void communicatingProcess(String process) {
		Intent syncIntent = new Intent();
		syncIntent.setAction(process);
	    sendBroadcast(syncIntent);
	}

}
