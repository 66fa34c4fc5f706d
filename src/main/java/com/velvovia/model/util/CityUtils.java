/*
 * Chooses the city to show on first start.
 */
package com.velvovia.model.util;

import com.velvovia.application.VelvoVia;
import com.velvovia.apppreferences.YopeguSharedPreferences;
import com.velvovia.model.City;
import com.velvovia.wrapper.CityWrapper;

public class CityUtils {

	CityWrapper cityWrapper;
	VelvoVia yopegu;
	City currentCity;
	String currentlocatedCityTitle;
	YopeguSharedPreferences yopeguSharedPreferences;

	public CityUtils() {
		cityWrapper = new CityWrapper();
		yopegu = (VelvoVia) VelvoVia.getYopeguContext();
		yopeguSharedPreferences = yopegu.getYopeguSharedPreferences();
	}

	/**
	 * Preference order: the city whose title matches the current location, then the last known
	 * city saved in preferences, then the first city alphabetically. The final null check also
	 * covers a located title that matches no stored city, so the result falls back to the first
	 * city in alphabetical order.
	 */
	public City getCityForFirstTimeExecution() {
		currentlocatedCityTitle = yopegu.getCurrentLocatedCityName();
		// Read again on each call, so a city saved since construction is seen.
		yopeguSharedPreferences = yopegu.getYopeguSharedPreferences();
		currentCity = null;
		boolean locationCityWasNotRetrieved = currentlocatedCityTitle == null;
		boolean lastKnownCityWasNotSavedInPreferences = yopeguSharedPreferences
				.getLastKnownCity() == null;
		if (locationCityWasNotRetrieved) {
			if (lastKnownCityWasNotSavedInPreferences) {
				currentCity = cityWrapper.getFirstCityWithAlphabeticalOrder();
			} else {
				currentCity = yopeguSharedPreferences.getLastKnownCity();
			}
		} else {
			currentCity = cityWrapper
					.getCityObjectFromTitle(currentlocatedCityTitle);
		}
		if (currentCity == null) {
			currentCity = cityWrapper.getFirstCityWithAlphabeticalOrder();
		}
		return currentCity;
	}

}
