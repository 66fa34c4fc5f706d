/*
 * Base AsyncTask for the sync classes: a ModelSaverFactory maps a model name to a ModelSaver,
 * which stores downloaded Parse objects and reports the newest stored date for incremental
 * downloads. Subclasses call these helpers from their download callbacks. The modelSaver field is
 * replaced on every call, so it holds the saver for the last model used.
 */
package com.velvovia.syncronization;

import android.os.AsyncTask;
import android.util.Log;

import com.parse.ParseObject;
import com.velvovia.model.saver.ModelSaver;
import com.velvovia.model.saver.factory.ModelSaverFactory;

import java.util.Date;
import java.util.List;

public abstract class DatabaseSyncronization extends AsyncTask<Void, Void, Void> {

	ModelSaver modelSaver;

	/**
	 * Returns true in every case; a null or empty list skips the save but still logs the timing.
	 */
	public boolean insertDownloadedModelFromParseIntoDatabase(String model, List<ParseObject> objectsFromParse) {
		modelSaver = createModelInstance(model);
		long startTime = System.currentTimeMillis();

		if (objectsFromParse != null && objectsFromParse.size() > 0) {
			modelSaver.saveInDatabase(objectsFromParse);
		}
		long endTime = System.currentTimeMillis();
		long duration = endTime - startTime;
		// The elapsed milliseconds are divided by 1000, so 1500 ms logs as 1.5 seconds.
		Log.i("SyncEngine", "storing " + model + " in database needed " + ((double) duration) / 1000.0 + " seconds.");
		return true;
	}

	public Date getDateFromNewestObjectInModel(String model) {
		modelSaver = createModelInstance(model);
		// The model name goes to the factory and again to the saver.
		return modelSaver.getNewestObjectFromModel(model);
	}

	public ModelSaver createModelInstance(String model) {
		ModelSaverFactory modelSaverFactory = new ModelSaverFactory();
		return modelSaverFactory.create(model);
	}

}
