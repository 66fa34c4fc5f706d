/*
 * Fetches in the background the Guide records whose city pointer is the given City, optionally
 * only those updated after a cutoff date, and passes the list to the listener under the model name
 * "Guide". The query runs in doInBackground and the result is delivered from onPostExecute, so
 * setListener must be called before the task executes.
 */
package com.velvovia.syncronization.parse;

import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.velvovia.model.City;

import java.util.Date;
import java.util.List;

public class GuideFromCityDownloader extends ParseOperation {

	City currentSelectedCity;
	Date dateToUpdate;
	
	public GuideFromCityDownloader(City currentSelectedCity) {
		this.currentSelectedCity = currentSelectedCity;
	}

	public GuideFromCityDownloader(City currentSelectedCity, Date dateToUpdate) {
		this.currentSelectedCity = currentSelectedCity;
		this.dateToUpdate = dateToUpdate;
	}
	
	@Override
	protected List<ParseObject> doInBackground(List<ParseObject>... params) {

    	List<ParseObject> objectsFromParse = null;
		ParseQuery query = new ParseQuery("Guide");
    	
		// An object carrying only the City's objectId serves as the pointer value matched against
		// each guide's city field.
		ParseObject cityToSearch = new ParseObject("City");
    	String cityObjectId =  currentSelectedCity.getObjectId();
    	cityToSearch.setObjectId(cityObjectId);
    	query.whereEqualTo("city", cityToSearch);
    	
        if (dateToUpdate != null)
        	query.whereGreaterThan("updatedAt", dateToUpdate);
        
        long startTime = System.currentTimeMillis();
        query.setLimit(1000); //bypassing the default limit of 100 object in Parse
        try {
        	objectsFromParse = query.find();
        	long endTime = System.currentTimeMillis();
        	long downloadTime = endTime - startTime;
			Log.i("GuideFromCityParseDownloader", "***************************************");
        	Log.i("GuideFromCityParseDownloader", "Downloading guide from city " + currentSelectedCity.getTitle() + " PARSE needed " + downloadTime / 1000D + " seconds.");
        } catch (ParseException e) {
			Log.d("mNameList", "Error: " + e.getMessage());
		}

		// Stays null when find throws, because the catch only logs the error; the listener then
		// receives null instead of a list.
		return objectsFromParse;
		
	}
	
	@Override
	protected void onPostExecute(List<ParseObject> objectsFromParse) {
	    parseListener.onParseDownloadCompleted("Guide", objectsFromParse);
	 }
}
