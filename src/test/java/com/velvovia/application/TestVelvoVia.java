package com.velvovia.application;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.parse.ParseReset;

/**
 * The host's part before the application starts: the manifest's permissions granted at install
 * (target SDK 19), and Parse set free of the previous test's application.
 */
public class TestVelvoVia extends VelvoVia {
	@Override
	public void onCreate() {
		shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE);
		ParseReset.reset();
		super.onCreate();
	}

	/** The app's process ends: the next start is a new session on the stored data and preferences. */
	public void endSession() {
		initialSyncDoneInSession = false;
		citiesSyncronizedInSession.clear();
		currentSelectedCity = null;
		currentSyncronizedCity = null;
	}
}
