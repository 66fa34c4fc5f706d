/*
 * Downloads the tours of one city and stores each result twice, under the reported model name and
 * under "Tour_Station". doInBackground builds a full or incremental ToursFromCityDownloader,
 * registers itself and starts it. onParseDownloadCompleted saves the objects and hands the city to
 * the listener.
 */
package com.velvovia.syncronization;

import com.parse.ParseObject;
import com.velvovia.model.City;
import com.velvovia.syncronization.parse.ParseOperation;
import com.velvovia.syncronization.parse.ToursFromCityDownloader;
import com.velvovia.util.AsyncTaskUtil;

import java.util.Date;
import java.util.List;

public class TourSyncronization extends DatabaseSyncronization implements ParseOperation.OnParseOperationCompleted {
	private OnTourSyncCompleted syncTourListener;
	ToursFromCityDownloader tourParseDownloader;
	City currentSelectedCity;
	/**
	 * Left false by the one-argument constructor, which requests every tour of the city.
	 */
	boolean willUpdate;

	public interface OnTourSyncCompleted {
		public void onTourSyncCompleted(City currentSelectedCity);
	}

	public void setListener(OnTourSyncCompleted syncTourListener) {
		this.syncTourListener = syncTourListener;
	}

	public TourSyncronization(City currentSelectedCity, boolean willUpdate) {
		this.currentSelectedCity = currentSelectedCity;
		this.willUpdate = willUpdate;
	}

	public TourSyncronization(City currentSelectedCity) {
		this.currentSelectedCity = currentSelectedCity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (willUpdate) {
			// The newest stored Tour date is passed to the downloader for an incremental download.
			Date dateToUpdateTour = super.getDateFromNewestObjectInModel("Tour");
			tourParseDownloader = new ToursFromCityDownloader(currentSelectedCity, dateToUpdateTour);
		} else {
			tourParseDownloader = new ToursFromCityDownloader(currentSelectedCity);
		}

		tourParseDownloader.setListener(this);
		// Saving waits for the downloader's call to onParseDownloadCompleted.
		AsyncTaskUtil.executeParallel(tourParseDownloader);

		return null;
	}

	@Override
	public void onParseDownloadCompleted(String downloadedModel, List<ParseObject> toursFromParse) {
		tourParseDownloader = null;
		// A failed query gives a null list; it and an empty result skip the save. The same
		// objects are saved twice, once as the downloaded model and once as "Tour_Station".
		if (toursFromParse != null && toursFromParse.size() > 0) {
			super.insertDownloadedModelFromParseIntoDatabase(downloadedModel, toursFromParse);
			super.insertDownloadedModelFromParseIntoDatabase("Tour_Station", toursFromParse);
		}
		// Runs even when nothing was saved, so setListener must be called before execute.
		syncTourListener.onTourSyncCompleted(currentSelectedCity);
	}

}
