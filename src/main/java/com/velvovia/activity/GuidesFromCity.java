package com.velvovia.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.ViewById;
import com.velvovia.R;
import com.velvovia.adapter.CityListAdapter;
import com.velvovia.adapter.GuideListAdapter;
import com.velvovia.application.VelvoVia;
import com.velvovia.apppreferences.YopeguSharedPreferences;
import com.velvovia.googleanalytics.GoogleAnalyticsController;
import com.velvovia.googleanalytics.GoogleAnalyticsProperties;
import com.velvovia.model.City;
import com.velvovia.model.Guide;
import com.velvovia.model.util.CityUtils;
import com.velvovia.syncronization.service.BigSyncronizationService;
import com.velvovia.syncronization.service.InitialSyncronizationService;
import com.velvovia.util.Toaster;
import com.velvovia.wrapper.CityWrapper;
import com.velvovia.wrapper.GuideWrapper;

import java.util.List;

/**
 * The published guides of the current city, with the published cities in the action bar's list.
 */
@EActivity(R.layout.activity_guides_from_city)
public class GuidesFromCity extends SherlockActivity implements ActionBar.OnNavigationListener {

	VelvoVia yopegu;
	YopeguSharedPreferences yopeguSharedPreferences;
	CityWrapper cityWrapper;
	GuideWrapper guideWrapper;
	City currentCity;
	List<City> cities;
	List<Guide> guides;
	ProgressDialog citySyncProgressDialog;
	SyncReceiver syncReceiver;

	@ViewById
	ListView guidesFromCityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleAnalyticsController.sendScreenName(GoogleAnalyticsProperties.screenNameGuidesTable);
		yopegu = (VelvoVia) VelvoVia.getYopeguContext();
		yopeguSharedPreferences = yopegu.getYopeguSharedPreferences();
		cityWrapper = new CityWrapper();
		guideWrapper = new GuideWrapper();
	}

	@AfterViews
	public void showCurrentCity() {
		currentCity = yopegu.getCurrentSelectedCity();
		if (currentCity == null) {
			currentCity = new CityUtils().getCityForFirstTimeExecution();
			yopegu.setCurrentSelectedCity(currentCity);
		}
		if (yopegu.isCitySyncronizedInSession(currentCity)) {
			yopeguSharedPreferences.citySyncronizationWithoutErrors(currentCity);
		}
		syncReceiver = new SyncReceiver();
		IntentFilter syncFilter = new IntentFilter(YopeguStartSyncronization.INITIAL_SYNC_END);
		syncFilter.addAction(YopeguStartSyncronization.CITY_SYNC_END);
		registerReceiver(syncReceiver, syncFilter);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		loadCities();
		showCity(currentCity);

		if (yopegu.appIsOnline() && !yopegu.isInitialSyncDoneInSession()) {
			startService(new Intent(this, InitialSyncronizationService.class).putExtra("update", true));
		}
	}

	private void loadCities() {
		cities = cityWrapper.getAllCitiesOrderedByTitle();
		getSupportActionBar().setListNavigationCallbacks(new CityListAdapter(this, cities), this);
		for (int position = 0; position < cities.size(); position++) {
			if (cities.get(position).getObjectId().equals(currentCity.getObjectId())) {
				getSupportActionBar().setSelectedNavigationItem(position);
			}
		}
	}

	private void loadGuides() {
		guides = guideWrapper.getPublishedGuidesFromCity(currentCity);
		guidesFromCityList.setAdapter(new GuideListAdapter(this, guides));
	}

	/**
	 * A city never synced is synced from scratch behind a dialog; a city synced before shows its
	 * guides at once and is updated in the background once a session.
	 */
	private void showCity(City city) {
		boolean online = yopegu.appIsOnline();
		boolean syncedInSession = yopegu.isCitySyncronizedInSession(city);
		if (!yopeguSharedPreferences.isCitySyncronizedForTheFirstTime(city) && !syncedInSession) {
			guidesFromCityList.setAdapter(null);
			if (online) {
				citySyncProgressDialog = ProgressDialog.show(this,
						getString(R.string.yopegu_synchronizing_city_title),
						getString(R.string.yopegu_initial_sync_dialog_tag), true, false);
				startService(new Intent(this, BigSyncronizationService.class).putExtra("fromScratch", true));
			} else {
				new Toaster(this).longToast(getString(R.string.yopegu_needs_internet_to_work));
			}
		} else {
			loadGuides();
			if (online && !syncedInSession) {
				startService(new Intent(this, BigSyncronizationService.class).putExtra("update", true));
			}
		}
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		City selectedCity = cities.get(itemPosition);
		if (!selectedCity.getObjectId().equals(currentCity.getObjectId())) {
			currentCity = selectedCity;
			yopegu.setCurrentSelectedCity(currentCity);
			showCity(currentCity);
		}
		return true;
	}

	@ItemClick
	public void guidesFromCityList(int position) {
		yopegu.setCurrentSelectedGuide(guides.get(position));
		yopegu.setCurrentSelectedTour(null);
		startActivity(new Intent(this, GuideInfo_.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.guides_from_city_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.account) {
			startActivity(new Intent(this, UserLogin.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (syncReceiver != null) {
			unregisterReceiver(syncReceiver);
		}
		if (citySyncProgressDialog != null) {
			citySyncProgressDialog.dismiss();
		}
	}

	public class SyncReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (YopeguStartSyncronization.INITIAL_SYNC_END.equals(intent.getAction())) {
				loadCities();
			} else {
				yopeguSharedPreferences.citySyncronizationWithoutErrors(currentCity);
				if (citySyncProgressDialog != null) {
					citySyncProgressDialog.dismiss();
					citySyncProgressDialog = null;
				}
				loadGuides();
			}
		}
	}
}
