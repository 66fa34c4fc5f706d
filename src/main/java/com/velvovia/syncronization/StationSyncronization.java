/*
 * Downloads the stations of one city and stores each result twice, under the model name it was
 * reported with and under "Station_File". doInBackground picks a full or incremental
 * StationsFromCityDownloader, registers itself as its listener and starts it.
 * onParseDownloadCompleted saves the objects and then tells the listener, passing the city back.
 */
package com.velvovia.syncronization;

import com.parse.ParseObject;
import com.velvovia.model.City;
import com.velvovia.syncronization.parse.ParseOperation;
import com.velvovia.syncronization.parse.StationsFromCityDownloader;
import com.velvovia.util.AsyncTaskUtil;

import java.util.Date;
import java.util.List;

public class StationSyncronization extends DatabaseSyncronization implements ParseOperation.OnParseOperationCompleted {
	private OnStationSyncCompleted syncStationListener;
	StationsFromCityDownloader stationsParseDownloader;
	City currentSelectedCity;
	/**
	 * False with the one-argument constructor, so every station of the city is requested.
	 */
	boolean willUpdate;

	public interface OnStationSyncCompleted {
		public void onStationSyncCompleted(City currentSelectedCity);
	}

	public void setListener(OnStationSyncCompleted syncStationListener) {
		this.syncStationListener = syncStationListener;
	}

	public StationSyncronization(City currentSelectedCity) {
		this.currentSelectedCity = currentSelectedCity;
	}

	public StationSyncronization(City currentSelectedCity, boolean willUpdate) {
		this.currentSelectedCity = currentSelectedCity;
		this.willUpdate = willUpdate;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (willUpdate) {
			// The newest stored Station date limits the incremental download.
			Date dateToUpdateStation = super.getDateFromNewestObjectInModel("Station");
			stationsParseDownloader = new StationsFromCityDownloader(currentSelectedCity, dateToUpdateStation);
		} else {
			stationsParseDownloader = new StationsFromCityDownloader(currentSelectedCity);
		}

		stationsParseDownloader.setListener(this);
		// Nothing is saved here; the downloader's callback does the saving.
		AsyncTaskUtil.executeParallel(stationsParseDownloader);

		return null;
	}

	@Override
	public void onParseDownloadCompleted(String downloadedModel, List<ParseObject> stationsFromParse) {
		stationsParseDownloader = null;
		// A failed query gives a null list; it and an empty result skip the save. The same
		// objects are saved twice, once as the downloaded model and once as "Station_File".
		if (stationsFromParse != null && stationsFromParse.size() > 0) {
			super.insertDownloadedModelFromParseIntoDatabase(downloadedModel, stationsFromParse);
			super.insertDownloadedModelFromParseIntoDatabase("Station_File", stationsFromParse);
		}
		// Reached even for a null or empty result, so the listener has to be set before execution.
		syncStationListener.onStationSyncCompleted(currentSelectedCity);
	}

}
