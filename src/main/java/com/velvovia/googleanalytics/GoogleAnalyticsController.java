/*
 * Static helpers that log each call and then pass Google Analytics hits or fields to the shared
 * tracker returned by VelvoVia; nothing is stored here, so the calls can come in any order.
 */
package com.velvovia.googleanalytics;

import android.util.Log;

import com.google.analytics.tracking.android.MapBuilder;
import com.velvovia.application.VelvoVia;

public class GoogleAnalyticsController {
	static final String LOG_TAG = "GoogleAnalyticsController";
	
	public static void sendScreenName(String name) {
		Log.i(LOG_TAG, "Informing screen " + name + " to Google Analytics...");
	    // Builds an app-view hit with the screen name in the "&cd" field and sends it at once.
	    VelvoVia.getGoogleAnalyticsTracker().send(MapBuilder
			    .createAppView()
			    .set("&cd", name)
			    .build());
		}
	public static void sendEvent(String category, String action, String label, long value) {
		Log.i(LOG_TAG, "Informing category/action/label/value "+category+"/"+action+"/"+label+"/"+value+" to Google Analytics...");
		VelvoVia.getGoogleAnalyticsTracker().send(MapBuilder
			    .createEvent(category,action,label,value)
			    .set("&sc", "start")  // Start a new session.
			    .build());
		}
	public static void set(String name) {
		Log.i(LOG_TAG, "Setting screen name "+name+" into Google Analytics...");
		// Only sets "&cd" on the tracker and sends no hit, so later hits from that tracker carry
		// this screen name.
		VelvoVia.getGoogleAnalyticsTracker().set("&cd", name);
	}
}
