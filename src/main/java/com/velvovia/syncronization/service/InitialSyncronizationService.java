/*
 * Starts one InitialSyncronization background task, either as a full sync or as an update, and
 * broadcasts INITIAL_SYNC_IN_PROGRESS once the task is launched. When the task calls back, the
 * service marks the initial sync as done for the session, records that the first sync succeeded if
 * that is not yet stored, and broadcasts INITIAL_SYNC_END.
 */
package com.velvovia.syncronization.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.velvovia.application.VelvoVia;
import com.velvovia.apppreferences.YopeguSharedPreferences;
import com.velvovia.syncronization.InitialSyncronization;
import com.velvovia.util.AsyncTaskUtil;

public class InitialSyncronizationService extends IntentService implements InitialSyncronization.OnInitialSyncCompleted {
	
	public static final String INITIAL_SYNC_IN_PROGRESS = "com.velvovia.syncronization.service.action.INITIAL_SYNC_IN_PROGRESS";
	public static final String INITIAL_SYNC_END = "com.velvovia.syncronization.service.action.INITIAL_SYNC_END";
    String LOG_TAG = "SyncEngineService";

	InitialSyncronization initialSyncronization;

	boolean syncEverything;
	boolean updateEverything;
	YopeguSharedPreferences yopeguSharedPreferences;
	VelvoVia yopegu;
	
	public InitialSyncronizationService() {
		super("InitialSyncronizationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		yopegu = (VelvoVia) VelvoVia.getYopeguContext();
		yopeguSharedPreferences = yopegu.getYopeguSharedPreferences();
		// fromScratch wins when both extras are true; when neither is set, updated stays false, so
		// a full sync runs.
		boolean syncFromScratch = intent.getBooleanExtra("fromScratch", false);
		boolean updateStuff = intent.getBooleanExtra("update", false);
		boolean updated = false;
		if (syncFromScratch) {
	    	Log.i(LOG_TAG, "Activating sync from scratch of cities, terms, providers, languages, files");
	    	updated = false;
		}
		else if (updateStuff) {
	    	Log.i(LOG_TAG, "Activating update of cities, terms, providers, languages, files");
	    	updated = true;
		}
		// Called for every intent, so each one starts a task.
		syncEverything(updated);

		// Sent right after the launch, before the task has finished.
		communicatingProcess(INITIAL_SYNC_IN_PROGRESS);

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		initialSyncronization = null;
		System.gc();
	}
	
    /**
     * The flag is passed straight through to the task; the listener must be set before execution
     * because the task reports back through it.
     */
    public void syncEverything(boolean isItAnUpdate) {	
		if (isItAnUpdate)
			initialSyncronization = new InitialSyncronization(true);
		else
			initialSyncronization = new InitialSyncronization(false);
    	initialSyncronization.setListener(this);
    	AsyncTaskUtil.executeParallel(initialSyncronization);		
	}
	
	@Override
	public void onInitialSyncCompleted() {
    	initialSyncronization = null;
		Log.i(LOG_TAG, "Initial sync for City, Provider, Term, Language and File is completed");
		initialSyncWasOk();
		communicatingProcess(INITIAL_SYNC_END);
	}
	
	private void initialSyncWasOk() {
		yopegu.initialSyncIsDoneInSession(true);
		// The stored first-sync flag is written only once; later successful syncs set only the
		// session flag.
		if (!yopeguSharedPreferences.isInitialSyncDone()) {
			yopeguSharedPreferences.firstSyncronizationWasOk();
		}
	}

	private void communicatingProcess(String process) {
		Intent syncIntent = new Intent();
		syncIntent.setAction(process);
	    sendBroadcast(syncIntent);
	}

}
