/*
 * Runs the first sync of the shared models. doInBackground registers five model names, then starts
 * one StandardDownloader per name, full or limited by each model's newest stored date. Every
 * download reports to onParseDownloadCompleted, which stores the objects and increments a counter;
 * when the counter reaches the number of registered models the listener is told once. The callback
 * relies on registeredModels already being filled when the downloads start.
 */
package com.velvovia.syncronization;

import android.util.Log;

import com.parse.ParseObject;
import com.velvovia.application.VelvoVia;
import com.velvovia.syncronization.parse.ParseOperation;
import com.velvovia.syncronization.parse.StandardDownloader;
import com.velvovia.util.AsyncTaskUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InitialSyncronization extends DatabaseSyncronization implements ParseOperation.OnParseOperationCompleted {
	public List<String> registeredModels;
	/**
	 * In the shown code this is only ever set, to false, when a duplicate name is registered.
	 */
	public boolean SYNC_IS_RUNNING;
	/**
	 * Counts completed downloads rather than successful saves, because every callback increments
	 * it.
	 */
	public int NUMBER_OF_MODELS_INSERTED_ON_DATABASE = 0;
	private OnInitialSyncCompleted syncListener;
	StandardDownloader standardParseDownloader;
	VelvoVia yopeguController;
	boolean willUpdate;
	final String LOG_TAG = "InitialSyncronization";

	public interface OnInitialSyncCompleted {
		public void onInitialSyncCompleted();
	}

	public void setListener(OnInitialSyncCompleted syncListener) {
		this.syncListener = syncListener;
	}

	public InitialSyncronization() {

	}

	public InitialSyncronization(boolean willUpdate) {
		this.willUpdate = willUpdate;
	}

	@Override
	protected Void doInBackground(Void... params) {
		registerCitiesProvidersTermsLanguages();
		getCitiesProvidersTermsLanguagesFromParse();
		return null;
	}

	private void registerCitiesProvidersTermsLanguages() {
		registerClass("City");
		registerClass("Provider");
		registerClass("Term");
		registerClass("Language");
		// Five names are registered, so completion needs five callbacks.
		registerClass("File");
	}

	/**
	 * Creates the list on first use; a name already present is logged and rejected with false, so
	 * registering "City" twice leaves one entry.
	 */
	public boolean registerClass(String classToRegister) {
		if (registeredModels == null) {
			registeredModels = new ArrayList<String>();
		}
		if (!registeredModels.contains(classToRegister)) {
			registeredModels.add(classToRegister);
			return true;
		} else {
			Log.i("SyncEngine", "Class " + classToRegister + " already registered");
			SYNC_IS_RUNNING = false;
			return false;
		}
	}

	private void getCitiesProvidersTermsLanguagesFromParse() {
		for (String registeredModel : registeredModels) {
			if (willUpdate) {
				// Each model gets its own newest stored date.
				Date dateToUpdateModel = super.getDateFromNewestObjectInModel(registeredModel);
				// The field is overwritten on each pass, so after the loop it refers only to the
				// last model's downloader.
				standardParseDownloader = new StandardDownloader(registeredModel, dateToUpdateModel);
			} else {
				standardParseDownloader = new StandardDownloader(registeredModel);
			}
			standardParseDownloader.setListener(this);
			AsyncTaskUtil.executeParallel(standardParseDownloader);
		}
	}

	@Override
	public void onParseDownloadCompleted(String downloadedModel, List<ParseObject> objectsFromParse) {
		// Cleared whichever model just finished.
		standardParseDownloader = null;

		if (objectsFromParse != null && objectsFromParse.size() > 0) {
			super.insertDownloadedModelFromParseIntoDatabase(downloadedModel, objectsFromParse);
		}
		// The flag is always true, so null and empty results count toward completion too.
		boolean INSERTED_ON_DATABASE = true;
		if (INSERTED_ON_DATABASE) {
			NUMBER_OF_MODELS_INSERTED_ON_DATABASE++;
		}
		// The listener fires once every registered model has reported, never again after it. It
		// must be set before execute.
		if (NUMBER_OF_MODELS_INSERTED_ON_DATABASE == registeredModels.size()) {
			syncListener.onInitialSyncCompleted();
		}

	}

}
