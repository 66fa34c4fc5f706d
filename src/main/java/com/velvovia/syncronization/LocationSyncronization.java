/*
 * Downloads the locations of one city and stores them under the model name reported by the
 * downloader. doInBackground chooses a full or incremental LocationFromCityDownloader, registers
 * itself and starts it; onParseDownloadCompleted saves the result and hands the city to the
 * listener. Unlike the guide, station and tour sync, the result is saved only once.
 */
package com.velvovia.syncronization;

import com.parse.ParseObject;
import com.velvovia.model.City;
import com.velvovia.syncronization.parse.LocationFromCityDownloader;
import com.velvovia.syncronization.parse.ParseOperation;
import com.velvovia.util.AsyncTaskUtil;

import java.util.Date;
import java.util.List;

public class LocationSyncronization extends DatabaseSyncronization implements ParseOperation.OnParseOperationCompleted {
	private OnLocationSyncCompleted syncLocationListener;
	LocationFromCityDownloader locationParseDownloader;
	City currentSelectedCity;
	/**
	 * False unless the two-argument constructor sets it, meaning a full download.
	 */
	boolean willUpdate;

	public interface OnLocationSyncCompleted {
		public void onLocationSyncCompleted(City currentSelectedCity);
	}

	public void setListener(OnLocationSyncCompleted syncLocationListener) {
		this.syncLocationListener = syncLocationListener;
	}

	public LocationSyncronization(City currentSelectedCity) {
		this.currentSelectedCity = currentSelectedCity;
	}

	public LocationSyncronization(City currentSelectedCity, boolean willUpdate) {
		this.currentSelectedCity = currentSelectedCity;
		this.willUpdate = willUpdate;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (willUpdate) {
			// Incremental mode uses the newest date already stored for Location.
			Date dateToUpdateLocation = super.getDateFromNewestObjectInModel("Location");
			locationParseDownloader = new LocationFromCityDownloader(currentSelectedCity, dateToUpdateLocation);
		} else {
			locationParseDownloader = new LocationFromCityDownloader(currentSelectedCity);
		}

		locationParseDownloader.setListener(this);
		// Storing happens later, in onParseDownloadCompleted, when the downloader calls back with
		// the model name and its results.
		AsyncTaskUtil.executeParallel(locationParseDownloader);

		return null;
	}

	@Override
	public void onParseDownloadCompleted(String downloadedModel, List<ParseObject> locationsFromParse) {
		locationParseDownloader = null;
		// A failed query gives a null list; it and an empty result skip the save.
		if (locationsFromParse != null && locationsFromParse.size() > 0) {
			super.insertDownloadedModelFromParseIntoDatabase(downloadedModel, locationsFromParse);
		}
		// Called whether or not anything was saved, so setListener must come before execute.
		syncLocationListener.onLocationSyncCompleted(currentSelectedCity);
	}

}
