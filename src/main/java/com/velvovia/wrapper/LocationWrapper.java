package com.velvovia.wrapper;

import com.parse.ParseObject;
import com.velvovia.application.VelvoVia;
import com.velvovia.model.Guide;
import com.velvovia.model.Location;
import com.velvovia.model.LocationDao;

import java.util.List;

public class LocationWrapper extends YopeguWrapper {

	/*
	 * Locations table This Wrapper contains methods to retrieve and analyze
	 * locations It is a part of Yopegu Wrapper
	 */
	LocationDao locationDao;

	public LocationWrapper() {
		locationDao = getSession().getLocationDao();
	}

	/**
	 * 
	 * @param location
	 * @return distance in kilometres, 0 if the given location is null
	 */
	public float getDistanceFromLocationToDevice(Location location) {
		// This also sets the yopegu field, which getDistanceFromGuideToDevice reads without
		// setting it.
		yopegu = (VelvoVia) VelvoVia.getYopeguContext();

		// Distances are measured from the stored position of the current located city, not from a
		// live GPS fix.
		double userDeviceLatitude = yopegu.getLatitudeCurrentLocatedCity();
		double userDeviceLongitude = yopegu.getLongitudeCurrentLocatedCity();

		// Create location for User
		android.location.Location userLocation = createLocation(
				"User location", userDeviceLatitude, userDeviceLongitude);
		float differenceBetweenLocations = 0;

		// A null location gives 0 km, so it counts as closest to the user.
		if (location != null) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			android.location.Location newLocation = createLocation("location",
					latitude, longitude);
			differenceBetweenLocations = getDifferenceBetweenLocations(
					userLocation, newLocation);
		}
		return differenceBetweenLocations;
	}

	/**
	 * 
	 * @param guide
	 * @return distance in kilometres, 0 if the given guide has no location
	 */
	public float getDistanceFromGuideToDevice(Guide guide) {
		
		double userDeviceLatitude = yopegu.getLatitudeCurrentLocatedCity();
		double userDeviceLongitude = yopegu.getLongitudeCurrentLocatedCity();

		// Create location for User
		android.location.Location userLocation = createLocation(
				"User location", userDeviceLatitude, userDeviceLongitude);

		float differenceBetweenLocations = 0;
		Location guideLocation = guide.getLocation();
		if (guideLocation != null) {
			double guideLatitude = guideLocation.getLatitude();
			double guideLongitude = guideLocation.getLongitude();
			android.location.Location newLocation = createLocation(
					"Station location", guideLatitude, guideLongitude);
			differenceBetweenLocations = getDifferenceBetweenLocations(
					userLocation, newLocation);
		}

		return differenceBetweenLocations;
	}

	public float getDifferenceBetweenLocations(
			android.location.Location userLocation,
			android.location.Location newLocation) {
		// distanceTo returns meters; dividing by 1000 gives kilometres, for example 2500 m becomes
		// 2.5.
		return userLocation.distanceTo(newLocation) / 1000;
	}

	public android.location.Location createLocation(String locationTitle,
			double latitude, double longitude) {
		// The title is only the provider name of the Location object and has no effect on the
		// distance.
		android.location.Location location = new android.location.Location(
				locationTitle);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/**
	 * This method get the location information that is inside a guide .
	 * 
	 * @return Location
	 */
	public static Location getLocationFromGuideFromParse(
			ParseObject guideFromParse) {
		Location location = new Location();
		// Only the title is copied into a new Location; coordinates are not set.
		location.setTitle(((ParseObject) guideFromParse.get("location")).getString(
				"title"));
		return location;
	}

	public List<Location> getLocations() {
		return locationDao.loadAll();
	}
}
