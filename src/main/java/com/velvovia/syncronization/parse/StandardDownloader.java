/*
 * Downloads every object of the Parse class named at construction, or only those updated after a
 * cutoff date, and reports them to the listener keyed by that same class name.
 */
package com.velvovia.syncronization.parse;

import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Date;
import java.util.List;

public class StandardDownloader extends ParseOperation {

    String modelToDownload;
    Date dateToUpdate;
	
	public StandardDownloader(String modelToDownload) {
		this.modelToDownload = modelToDownload;
	}

	public StandardDownloader(String modelToDownload, Date dateToUpdate) {
		this.modelToDownload = modelToDownload;
		this.dateToUpdate = dateToUpdate;
	}

	@Override
	protected List<ParseObject> doInBackground(List<ParseObject>... params) {
    	List<ParseObject> objectsFromParse = null;
    	// The same string names the class that is queried and the model passed in onPostExecute,
    	// so the listener can route results by it.
    	ParseQuery query = new ParseQuery(modelToDownload);
        if (dateToUpdate != null)
        	query.whereGreaterThan("updatedAt", dateToUpdate);
        long startTime = System.currentTimeMillis();
        query.setLimit(1000); //bypassing the default limit of 100 object in Parse
        try {
        	// This is one request only: matches beyond the first 1000 are not fetched, and on
        	// failure the list stays null.
        	objectsFromParse = query.find();
        	long endTime = System.currentTimeMillis();
        	long downloadTime = endTime - startTime;
			Log.i("StandardParseDownloader", "***************************************");
        	Log.i("StandardParseDownloader", "Downloading " + modelToDownload + " from PARSE needed " + downloadTime / 1000D + " seconds.");
        } catch (ParseException e) {
			Log.d("mNameList", "Error: " + e.getMessage());
		}
		return objectsFromParse;
	}
	
	@Override
	protected void onPostExecute(List<ParseObject> objectsFromParse) {
	    parseListener.onParseDownloadCompleted(modelToDownload, objectsFromParse);
	 }
	
}
