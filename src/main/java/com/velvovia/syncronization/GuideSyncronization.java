/*
 * Downloads the guides of one city and stores them locally. doInBackground builds a
 * GuideFromCityDownloader, either full or limited by the newest stored Guide date, registers
 * itself as its listener and starts it. onParseDownloadCompleted does the storing and then passes
 * the city to the listener set through setListener.
 */
package com.velvovia.syncronization;

import com.parse.ParseObject;
import com.velvovia.model.City;
import com.velvovia.syncronization.parse.GuideFromCityDownloader;
import com.velvovia.syncronization.parse.ParseOperation;
import com.velvovia.util.AsyncTaskUtil;

import java.util.Date;
import java.util.List;

public class GuideSyncronization extends DatabaseSyncronization implements ParseOperation.OnParseOperationCompleted {
	private OnGuideSyncCompleted syncGuideListener;
	GuideFromCityDownloader guideParseDownloader;
	City currentSelectedCity;
	/**
	 * Stays false with the one-argument constructor, which gives a full download.
	 */
	boolean willUpdate;

	public interface OnGuideSyncCompleted {
		public void onGuideSyncCompleted(City currentSelectedCity);
	}

	public void setListener(OnGuideSyncCompleted syncGuideListener) {
		this.syncGuideListener = syncGuideListener;
	}

	public GuideSyncronization(City currentSelectedCity) {
		this.currentSelectedCity = currentSelectedCity;
	}

	public GuideSyncronization(City currentSelectedCity, boolean willUpdate) {
		this.currentSelectedCity = currentSelectedCity;
		this.willUpdate = willUpdate;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (willUpdate) {
			// The newest date comes from the local Guide store and is given to the downloader.
			Date dateToUpdateGuide = super.getDateFromNewestObjectInModel("Guide");
			guideParseDownloader = new GuideFromCityDownloader(currentSelectedCity, dateToUpdateGuide);
		} else {
			guideParseDownloader = new GuideFromCityDownloader(currentSelectedCity);
		}

		guideParseDownloader.setListener(this);
		// The downloader reports back through onParseDownloadCompleted; doInBackground does not
		// store anything itself.
		AsyncTaskUtil.executeParallel(guideParseDownloader);

		return null;
	}

	@Override
	public void onParseDownloadCompleted(String downloadedModel, List<ParseObject> guidesFromParse) {
		guideParseDownloader = null;
		// A failed query gives a null list; it and an empty result skip the save. The same
		// objects are saved twice, once as the downloaded model and once as "Guide_Language".
		if (guidesFromParse != null && guidesFromParse.size() > 0) {
			super.insertDownloadedModelFromParseIntoDatabase(downloadedModel, guidesFromParse);
			super.insertDownloadedModelFromParseIntoDatabase("Guide_Language", guidesFromParse);
		}
		// Runs even when nothing was saved, so the listener must be set before the task executes.
		syncGuideListener.onGuideSyncCompleted(currentSelectedCity);
	}

}
