/*
 * Stands in for Geocoder under Robolectric: whatever the coordinates, it answers the locality that
 * AppDriver.locate last set.
 */
package com.velvovia;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The device's geocoder: answers the locality the run located the device in. */
@Implements(Geocoder.class)
public class LocalityGeocoder {
	/**
	 * Static, so every Geocoder shares it and it keeps its value between runs.
	 */
	public static String locality;

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> addresses = new ArrayList<Address>();
		// With no locality set, the answer is an empty list.
		if (locality != null) {
			Address address = new Address(Locale.getDefault());
			address.setLocality(locality);
			addresses.add(address);
		}
		return addresses;
	}
}
