/*
 * Fetches in the background the Tour records reachable from the selected city. A tour matches when
 * its guide pointer refers to a Guide whose city is that City. An optional cutoff keeps only tours
 * updated after it, and the result goes to the listener as model "Tour".
 */
package com.velvovia.syncronization.parse;

import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.velvovia.model.City;

import java.util.Date;
import java.util.List;

public class ToursFromCityDownloader extends ParseOperation {

	City currentSelectedCity;
	Date dateToUpdate;
	
	public ToursFromCityDownloader(City currentSelectedCity) {
		this.currentSelectedCity = currentSelectedCity;
	}
	
	public ToursFromCityDownloader(City currentSelectedCity, Date dateToUpdate) {
		this.currentSelectedCity = currentSelectedCity;
		this.dateToUpdate = dateToUpdate;
	}

	@Override
	protected List<ParseObject> doInBackground(List<ParseObject>... params) {
    	List<ParseObject> objectsFromParse = null;
    	
		// Only the objectId is set, which is enough for this object to act as the city pointer in
		// the inner Guide query.
		ParseObject cityToSearch = new ParseObject("City");
    	String cityObjectId =  currentSelectedCity.getObjectId();
    	cityToSearch.setObjectId(cityObjectId);
 
		ParseQuery<ParseObject> innerQuery = ParseQuery.getQuery("Guide");
		innerQuery.whereEqualTo("city", cityToSearch);
    	
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Tour");
		query.whereMatchesQuery("guide", innerQuery);
		
        long startTime = System.currentTimeMillis();

        if (dateToUpdate != null)
        	query.whereGreaterThan("updatedAt", dateToUpdate);

        query.setLimit(1000); //bypassing the default limit of 100 object in Parse
        try {
        	objectsFromParse = query.find();
        	long endTime = System.currentTimeMillis();
        	long downloadTime = endTime - startTime;
			Log.i("StandardParseDownloader", "***************************************");
        	Log.i("StandardParseDownloader", "Downloading tours for the city " + currentSelectedCity.getTitle() + " PARSE needed " + downloadTime / 1000D + " seconds.");
        } catch (ParseException e) {
			Log.d("mNameList", "Error: " + e.getMessage());
		}

		// Null if find threw a ParseException, since the catch only logs it; a query with no
		// matches gives an empty list instead.
		return objectsFromParse;

	}
	
	@Override
	protected void onPostExecute(List<ParseObject> objectsFromParse) {
	    parseListener.onParseDownloadCompleted("Tour", objectsFromParse);
	 }

}
