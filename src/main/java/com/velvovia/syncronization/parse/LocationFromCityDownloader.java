/*
 * Fetches in the background the Location records pointing to the selected City, either all of them
 * or only those changed after a given date, and reports them to the listener as model "Location".
 */
package com.velvovia.syncronization.parse;

import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.velvovia.model.City;

import java.util.Date;
import java.util.List;

public class LocationFromCityDownloader extends ParseOperation {

	City currentSelectedCity;
	Date dateToUpdate;
	
	public LocationFromCityDownloader(City currentSelectedCity) {
		this.currentSelectedCity = currentSelectedCity;
	}

	public LocationFromCityDownloader(City currentSelectedCity,
			Date lastUpdatedDate) {
		this.currentSelectedCity = currentSelectedCity;
		this.dateToUpdate = lastUpdatedDate;
	}

	@Override
	protected List<ParseObject> doInBackground(List<ParseObject>... params) {
		List<ParseObject> objectsFromParse = null;
    	ParseQuery query = new ParseQuery("Location");
    	ParseObject cityToSearch = new ParseObject("City");
    	
    	String cityObjectId =  currentSelectedCity.getObjectId();
    	cityToSearch.setObjectId(cityObjectId);
    	query.whereEqualTo("city", cityToSearch);
 
        // whereGreaterThan is strict, so a location updated exactly at the cutoff is not fetched
        // again.
        if (dateToUpdate != null)
        	query.whereGreaterThan("updatedAt", dateToUpdate);
        
        long startTime = System.currentTimeMillis();
        query.setLimit(1000); //bypassing the default limit of 100 object in Parse
        try {
        	objectsFromParse = query.find();
        	long endTime = System.currentTimeMillis();
        	// Elapsed milliseconds are divided by 1000D for the log, so 2350 ms is reported as
        	// 2.35 seconds.
        	long downloadTime = endTime - startTime;
			Log.i("StandardParseDownloader", "***************************************");
        	Log.i("StandardParseDownloader", "Downloading location for the city " + currentSelectedCity.getTitle() + " PARSE needed " + downloadTime / 1000D + " seconds.");
        } catch (ParseException e) {
			Log.d("mNameList", "Error: " + e.getMessage());
		}

		// Null when the query failed, so the listener has to handle a null list as well as an
		// empty one.
		return objectsFromParse;
	}
	
	@Override
	protected void onPostExecute(List<ParseObject> objectsFromParse) {
	    // Runs after doInBackground, where AsyncTask delivers its result; if no listener was set,
	    // this call fails.
	    parseListener.onParseDownloadCompleted("Location", objectsFromParse);
	}

}
