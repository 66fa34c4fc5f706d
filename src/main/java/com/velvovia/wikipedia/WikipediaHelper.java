/*
 * Turns a clicked station into its Wikipedia page URL asynchronously. getWikipediaUrlFromStation
 * builds an API link through StationWrapper and starts the WikipediaUtil request. That request
 * reports back through onXMLRequestFinished, which forwards the URL to the listener, so
 * setListener must be called before any request completes.
 */
package com.velvovia.wikipedia;

import android.app.Activity;

import com.velvovia.model.Station;
import com.velvovia.util.WikipediaUtil;
import com.velvovia.wrapper.StationWrapper;

public class WikipediaHelper extends Activity implements WikipediaUtil.OnXMLRequestFinished {

	WikipediaUtil xmler = new WikipediaUtil();
	OnWikipediaURLRetrieved wikipediaListener;
	StationWrapper stationWrapper;
	
	public void setListener(OnWikipediaURLRetrieved listener)
	{
		this.wikipediaListener = listener;
	}

	public WikipediaHelper() {
		// Registering this object with xmler routes finished requests to onXMLRequestFinished.
		xmler.setListener(this);
		stationWrapper = new StationWrapper();
	}

	public void getWikipediaUrlFromStation(Station currentClickedStation) {
		String wikipediaAPILink = stationWrapper.getWikipediaAPILinkFromStation(currentClickedStation);
		xmler.getWikipediaLinkFromAPILink(wikipediaAPILink);
	}

	@Override
	public void onXMLRequestFinished(final String wikipediaUrl) {
		wikipediaListener.onWikipediaURLRetrieved(wikipediaUrl);
	}
	

    /**
     * A callback interface invoked when the Wikipedia URL has been retrieved.
     */
    public interface OnWikipediaURLRetrieved {
        void onWikipediaURLRetrieved(String wikipediaUrl);
    }



}
