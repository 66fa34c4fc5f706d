/*
 * Decides at launch whether the app can go straight to the guide list or must first download its
 * data, and then drives that download. onCreate reads the last known city from preferences. If a
 * city is stored and the city, location, provider, term and file tables all hold rows, it opens
 * GuidesFromCity_ at once. Otherwise it shows a progress dialog and starts
 * InitialSyncronizationService, except on a first run without a connection, where it shows a
 * message and closes. A receiver registered in onCreate chains the later steps until the guide
 * list opens, and location fixes taken between onResume and onPause save the user's position.
 */
package com.velvovia.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockActivity;
import com.velvovia.R;
import com.velvovia.application.VelvoVia;
import com.velvovia.apppreferences.YopeguSharedPreferences;
import com.velvovia.location.LocationController;
import com.velvovia.model.City;
import com.velvovia.model.util.CityUtils;
import com.velvovia.syncronization.service.BigSyncronizationService;
import com.velvovia.syncronization.service.InitialSyncronizationService;
import com.velvovia.user.UserSaverInParse;
import com.velvovia.util.Toaster;
import com.velvovia.wrapper.CityWrapper;
import com.velvovia.wrapper.FileWrapper;
import com.velvovia.wrapper.LocationWrapper;
import com.velvovia.wrapper.ProviderWrapper;
import com.velvovia.wrapper.TermWrapper;

public class YopeguStartSyncronization extends SherlockActivity implements LocationController.LocationCallbacks {

	/**
	 * Actions the sync services broadcast. createSyncEngineIntentFilter subscribes to all four,
	 * and SyncProgressReceiver compares against the same literal values.
	 */
	static final public String INITIAL_SYNC_IN_PROGRESS = "com.velvovia.syncronization.service.action.INITIAL_SYNC_IN_PROGRESS";
	static final public String INITIAL_SYNC_END = "com.velvovia.syncronization.service.action.INITIAL_SYNC_END";
	static final public String CITY_SYNC_IN_PROGRESS = "com.velvovia.syncronization.service.action.CITY_SYNC_IN_PROGRESS";
	static final public String CITY_SYNC_END = "com.velvovia.syncronization.service.action.CITY_SYNC_END";

	String LOG_TAG = "YopeguStartActivity";

	/**
	 * The first is the city chosen after the initial sync; the second is read from preferences in
	 * onCreate and is null on a first run, which selects the launch path.
	 */
	City currentSyncronizedCity, lastCitySyncronizedInLastExecution;
	ProgressDialog syncEngineProgressDialog;
	Intent syncIntent;
	IntentFilter syncIntentFilter;
	SyncProgressReceiver syncProgressReceiver;
	VelvoVia yopegu;
	YopeguSharedPreferences yopeguSharedPreferences;

	Toaster toaster;
	TermWrapper termWrapper;
	LocationController locationController;
	LocationWrapper locationWrapper;
	ProviderWrapper providerWrapper;
	CityWrapper cityWrapper;
	FileWrapper fileWrapper;
	CityUtils cityUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		yopegu = (VelvoVia) getApplicationContext();
		yopeguSharedPreferences = yopegu.getYopeguSharedPreferences();
		createBroadcastReceiverForSyncProcess();
		initializeWrappers();
		initializeModelUtils();

		// A NullPointerException while reading preferences is treated as no stored city, so the
		// first-run path is taken.
		try {
			lastCitySyncronizedInLastExecution = yopeguSharedPreferences
					.getLastKnownCity();
		} catch (NullPointerException e) {
			lastCitySyncronizedInLastExecution = null;
		}

		if (lastCitySyncronizedInLastExecution != null) {
			// A stored city with any empty table means an earlier sync did not finish, so the full
			// sync is started again; this branch has no online check, unlike the first-run branch
			// below.
			if (isInitialDataCorrectlySynced()) {
				startGuidesFromCityActivity();
			} else {
				startProgressDialog();
				startInitialSyncronizationFromScratch();
			}
		} else {
			if (yopegu.appIsOnline()) {
				startProgressDialog();
				startInitialSyncronizationFromScratch();
			} else {
				// With no stored city and no connection there is nothing to show, so the user is
				// told and the screen closes.
				toaster = new Toaster(VelvoVia.getYopeguContext());
				String yopeguNeedsInternetToWork = getResources().getString(
						R.string.yopegu_needs_internet_to_work);
				toaster.longToast(yopeguNeedsInternetToWork);
				finish();
			}
		}
	}

	private void initializeModelUtils() {
		cityUtils = new CityUtils();
	}

	private void initializeWrappers() {
		cityWrapper = new CityWrapper();
		fileWrapper = new FileWrapper();
		locationWrapper = new LocationWrapper();
		providerWrapper = new ProviderWrapper();
		termWrapper = new TermWrapper();
	}

	/**
	 * True only when each of the five lists has at least one row; one empty list, for example no
	 * files while the other four have rows, makes the result false.
	 */
	private boolean isInitialDataCorrectlySynced() {
		boolean correctlySynced = true;
		boolean thereAreCitiesInserted, thereAreLocationsInserted, thereAreProvidersInserted, thereAreTermsInserted, thereAreFilesInserted;

		thereAreCitiesInserted = cityWrapper.getCities().size() > 0 ? true
				: false;
		thereAreLocationsInserted = locationWrapper.getLocations().size() > 0 ? true
				: false;
		thereAreProvidersInserted = providerWrapper.getProviders().size() > 0 ? true
				: false;
		thereAreTermsInserted = termWrapper.getTerms().size() > 0 ? true : false;
		thereAreFilesInserted = fileWrapper.getFiles().size() > 0 ? true
				: false;

		if (!thereAreCitiesInserted || !thereAreLocationsInserted
				|| !thereAreProvidersInserted || !thereAreTermsInserted
				|| !thereAreFilesInserted) {
			correctlySynced = false;
		}

		return correctlySynced;

	}

	private void createBroadcastReceiverForSyncProcess() {
		syncIntentFilter = createSyncEngineIntentFilter();
		syncProgressReceiver = new SyncProgressReceiver();
		// Registered once for the whole life of this screen, so a sync that ends while the screen
		// is paused still starts the next step. onDestroy unregisters it.
		this.registerReceiver(syncProgressReceiver, syncIntentFilter);
	}

	/**
	 * Moves the sync chain forward. Progress actions arrive but change nothing. The initial-sync
	 * end action picks the first-run city, stores it in the application as the current selection
	 * and starts the city sync. The city-sync end action hands over to the guide list, whose start
	 * finishes this screen.
	 */
	public class SyncProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.velvovia.syncronization.service.action.INITIAL_SYNC_IN_PROGRESS")) {
			} else if (intent
					.getAction()
					.equals("com.velvovia.syncronization.service.action.INITIAL_SYNC_END")) {
				currentSyncronizedCity = cityUtils
						.getCityForFirstTimeExecution();
				yopegu.setCurrentSelectedCity(currentSyncronizedCity);
				startCitySyncronizationFromScratch();
			} else if (intent
					.getAction()
					.equals("com.velvovia.syncronization.service.action.CITY_SYNC_IN_PROGRESS")) {
			} else if (intent.getAction().equals(
					"com.velvovia.syncronization.service.action.CITY_SYNC_END")) {
				startGuidesFromCityActivity();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new controller is made on each resume and paired with stopListeningLocation in
		// onPause.
		locationController = new LocationController();
		locationController.setLocationListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		locationController.stopListeningLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Null when the launch path skipped the sync; otherwise the dialog is closed so it does
		// not outlive the activity.
		if (syncEngineProgressDialog != null) {
			syncEngineProgressDialog.dismiss();
		}

		syncEngineProgressDialog = null;
		syncIntent = null;

		// An IllegalArgumentException from unregistering a receiver that is not registered is
		// ignored.
		try {
			unregisterReceiver(syncProgressReceiver);
		} catch (IllegalArgumentException e) {
		}

		toaster = null;
		cityWrapper = null;
		fileWrapper = null;
		locationWrapper = null;
		providerWrapper = null;
		termWrapper = null;
		// Null when the activity is destroyed before onResume ran, such as when onCreate finished
		// for lack of a connection.
		if (locationController != null) {
			locationController.stopListeningLocation();
		}
		System.gc();
	}

	private void startInitialSyncronizationFromScratch() {
		// Both sync services are started with the extra fromScratch set to true.
		syncIntent = new Intent(this, InitialSyncronizationService.class);
		syncIntent.putExtra("fromScratch", true);
		startService(syncIntent);
	}

	private IntentFilter createSyncEngineIntentFilter() {
		IntentFilter syncIntentFilter = new IntentFilter();
		syncIntentFilter.addAction(INITIAL_SYNC_IN_PROGRESS);
		syncIntentFilter.addAction(INITIAL_SYNC_END);
		syncIntentFilter.addAction(CITY_SYNC_IN_PROGRESS);
		syncIntentFilter.addAction(CITY_SYNC_END);

		return syncIntentFilter;
	}

	private void startCitySyncronizationFromScratch() {

		syncIntent = new Intent(this, BigSyncronizationService.class);
		syncIntent.putExtra("fromScratch", true);
		startService(syncIntent);

	}

	/**
	 * Not cancelable, so it stays up through both sync steps until onDestroy, which follows the
	 * finish() in startGuidesFromCityActivity.
	 */
	private void startProgressDialog() {
		Log.i(LOG_TAG, "Starting progress dialog...");
		syncEngineProgressDialog = new ProgressDialog(YopeguStartSyncronization.this);

		String yopeguInstallerTag = getResources().getString(
				R.string.yopegu_synchronizing_city_title);
		String yopeguInitialSyncTag = getResources().getString(
				R.string.yopegu_initial_sync_dialog_tag);
		syncEngineProgressDialog.setTitle(yopeguInstallerTag);
		syncEngineProgressDialog.setMessage(yopeguInitialSyncTag);
		syncEngineProgressDialog.setCancelable(false);
		syncEngineProgressDialog.show();
	}

	private void startGuidesFromCityActivity() {
		Intent transitionToGuidesFromCityIntent = new Intent(
				YopeguStartSyncronization.this, GuidesFromCity_.class);
		// REORDER_TO_FRONT brings an existing GuidesFromCity_ instance forward instead of stacking
		// a new one, and finishing keeps this start screen out of the back stack.
		transitionToGuidesFromCityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(transitionToGuidesFromCityIntent);
		this.finish();
	}

	@Override
	public void onNewLocationFound(float latitude, float longitude) {
		// Only saves while preferences report no stored user location; an IllegalArgumentException
		// from saving is ignored.
		if (!yopeguSharedPreferences.wasCurrentUserLocationCreated()) {
			try {
				UserSaverInParse.saveDataForUser(latitude, longitude);
			} catch (IllegalArgumentException e) {
			}

		}
	}

}
