package com.velvovia.application;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseTwitterUtils;
import com.velvovia.R;
import com.velvovia.apppreferences.AppProperties;
import com.velvovia.apppreferences.YopeguSharedPreferences;
import com.velvovia.googleanalytics.GoogleAnalyticsProperties;
import com.velvovia.model.City;
import com.velvovia.model.DaoMaster;
import com.velvovia.model.DaoSession;
import com.velvovia.model.Guide;
import com.velvovia.model.Station;
import com.velvovia.model.Tour;
import com.velvovia.purchase.Billing;
import com.velvovia.purchase.parse.UserPurchasesDownloader;
import com.velvovia.user.UserSaverInParse;
import com.velvovia.util.AsyncTaskUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application: Parse, the database session, the preferences, Google Play billing and the
 * anonymous Parse user are set up here, and the state the screens share is kept here.
 */
public class VelvoVia extends Application implements Billing.OnGooglePlayConnected,
		UserSaverInParse.OnUserLoggedInParse, UserPurchasesDownloader.OnPurchasesRetrievedFromParse {

	static final String DATABASE_NAME = "velvovia-db";

	private static VelvoVia yopeguContext;
	private static Tracker googleAnalyticsTracker;

	DaoSession daoSession;
	YopeguSharedPreferences yopeguSharedPreferences;
	Billing googlePlayBillingController;
	List<String> purchasedGuides = new CopyOnWriteArrayList<String>();

	City currentSelectedCity, currentSyncronizedCity;
	Guide currentSelectedGuide;
	Station currentSelectedStation, currentStationInStreaming;
	Tour currentSelectedTour;
	List<Station> stations;
	String currentLocatedCityName;
	Double latitudeCurrentLocatedCity, longitudeCurrentLocatedCity;
	boolean appHasRun, initialSyncDoneInSession;
	Set<String> citiesSyncronizedInSession = new HashSet<String>();
	Map<String, Integer> guidesBeingDownloaded = new HashMap<String, Integer>();

	@Override
	public void onCreate() {
		super.onCreate();
		yopeguContext = this;
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(AppProperties.APLICATION_ID)
				.clientKey(AppProperties.CLIENT_KEY)
				.server(getString(R.string.parse_server_url)).build());
		ParseTwitterUtils.initialize(AppProperties.TWITTER_CONSUMER_KEY, AppProperties.TWITTER_CONSUMER_SECRET);
		googleAnalyticsTracker = GoogleAnalytics.getInstance(this).getTracker(
				GoogleAnalyticsProperties.googleAnalyticsIdentifier);

		SQLiteDatabase db = new DaoMaster.DevOpenHelper(this, DATABASE_NAME, null).getWritableDatabase();
		daoSession = new DaoMaster(db).newSession();

		yopeguSharedPreferences = new YopeguSharedPreferences(this);
		latitudeCurrentLocatedCity = (double) yopeguSharedPreferences.getLastLatitude();
		longitudeCurrentLocatedCity = (double) yopeguSharedPreferences.getLastLongitude();

		googlePlayBillingController = new Billing();
		googlePlayBillingController.startBillingHelper();
		googlePlayBillingController.registerGooglePlayListener(this);
		googlePlayBillingController.bindService();

		UserSaverInParse userSaverInParse = new UserSaverInParse();
		userSaverInParse.setListener(this);
		userSaverInParse.initializeUser();
	}

	public static Context getYopeguContext() {
		return yopeguContext;
	}

	public static Tracker getGoogleAnalyticsTracker() {
		return googleAnalyticsTracker;
	}

	public boolean appIsOnline() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	@Override
	public void onGooglePlayConnected() {
		purchasedGuides.addAll(googlePlayBillingController.getOwedGuides());
	}

	@Override
	public void onUserLoggedInParse() {
		UserPurchasesDownloader userPurchasesDownloader = new UserPurchasesDownloader();
		userPurchasesDownloader.setListener(this);
		AsyncTaskUtil.executeParallel(userPurchasesDownloader);
	}

	/**
	 * The guide of each purchase is fetched from its pointer in the background and its gid joins
	 * the purchased guides.
	 */
	@Override
	public void onPurchasesRetrievedFromParse(final List<ParseObject> result) {
		if (result == null) {
			return;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				for (ParseObject purchase : result) {
					ParseObject guide = purchase.getParseObject("guide");
					try {
						if (guide != null && !purchasedGuides.contains(guide.fetchIfNeeded().getString("gid"))) {
							purchasedGuides.add(guide.getString("gid"));
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}

	public YopeguSharedPreferences getYopeguSharedPreferences() {
		return yopeguSharedPreferences;
	}

	public Billing getGooglePlayBillingController() {
		return googlePlayBillingController;
	}

	public List<String> getPurchasedGuides() {
		return purchasedGuides;
	}

	public City getCurrentSelectedCity() {
		return currentSelectedCity;
	}

	public void setCurrentSelectedCity(City currentSelectedCity) {
		this.currentSelectedCity = currentSelectedCity;
	}

	public void setCurrentSyncronizedCity(City currentSyncronizedCity) {
		this.currentSyncronizedCity = currentSyncronizedCity;
	}

	public Guide getCurrentSelectedGuide() {
		return currentSelectedGuide;
	}

	public void setCurrentSelectedGuide(Guide currentSelectedGuide) {
		this.currentSelectedGuide = currentSelectedGuide;
	}

	public Station getCurrentSelectedStation() {
		return currentSelectedStation;
	}

	public void setCurrentSelectedStation(Station currentSelectedStation) {
		this.currentSelectedStation = currentSelectedStation;
	}

	public Station getCurrentStationInStreaming() {
		return currentStationInStreaming;
	}

	public void setCurrentStationInStreaming(Station currentStationInStreaming) {
		this.currentStationInStreaming = currentStationInStreaming;
	}

	public Tour getCurrentSelectedTour() {
		return currentSelectedTour;
	}

	public void setCurrentSelectedTour(Tour currentSelectedTour) {
		this.currentSelectedTour = currentSelectedTour;
	}

	public List<Station> getStations() {
		return stations;
	}

	public void setStations(List<Station> stations) {
		this.stations = stations;
	}

	public String getCurrentLocatedCityName() {
		return currentLocatedCityName;
	}

	public void setCurrentLocatedCityName(String currentLocatedCityName) {
		this.currentLocatedCityName = currentLocatedCityName;
	}

	public Double getLatitudeCurrentLocatedCity() {
		return latitudeCurrentLocatedCity;
	}

	public void setLatitudeCurrentLocatedCity(double latitudeCurrentLocatedCity) {
		this.latitudeCurrentLocatedCity = latitudeCurrentLocatedCity;
	}

	public Double getLongitudeCurrentLocatedCity() {
		return longitudeCurrentLocatedCity;
	}

	public void setLongitudeCurrentLocatedCity(double longitudeCurrentLocatedCity) {
		this.longitudeCurrentLocatedCity = longitudeCurrentLocatedCity;
	}

	public void setAppHasRun(boolean appHasRun) {
		this.appHasRun = appHasRun;
	}

	public boolean isCitySyncronizedInSession(City city) {
		return citiesSyncronizedInSession.contains(city.getObjectId());
	}

	public void setCitySyncronizedInSession(City city) {
		citiesSyncronizedInSession.add(city.getObjectId());
	}

	public boolean isInitialSyncDoneInSession() {
		return initialSyncDoneInSession;
	}

	public void initialSyncIsDoneInSession(boolean initialSyncDoneInSession) {
		this.initialSyncDoneInSession = initialSyncDoneInSession;
	}

	public void guideIsBeingDownloaded(Guide guide, int progress) {
		guidesBeingDownloaded.put(guide.getObjectId(), progress);
	}

	public void guideHasBeenDownloaded(Guide guide) {
		guidesBeingDownloaded.remove(guide.getObjectId());
	}

	public boolean isGuideBeingDownloaded(Guide guide) {
		return guidesBeingDownloaded.containsKey(guide.getObjectId());
	}

	public int getProgressDownloading(Guide guide) {
		Integer progress = guidesBeingDownloaded.get(guide.getObjectId());
		return progress == null ? 0 : progress;
	}
}
