package com.velvovia.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.velvovia.application.VelvoVia;
import com.velvovia.apppreferences.YopeguSharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Controls device Geolocation services
 */
public class LocationController {
	
	String LOG_TAG = "LocationControllerService";
	LocationManager locationManager;
	LocationListener locationListener;
	LocationCallbacks locationCallbacks;
	double latitude;
	double longitude;
	//Geocoding
	String address;
	
	public LocationController() {
		// The location service is obtained from the application context, so this controller holds
		// no activity reference.
		locationManager = (LocationManager) VelvoVia.getYopeguContext().getSystemService(Context.LOCATION_SERVICE);
	}
	
	/**
	 * Interface with callbacks to be overriden in component.
	 */
	public interface LocationCallbacks {
		public void onNewLocationFound(float Latitude, float Longitude);
	}

	public void setLocationListener(final LocationCallbacks locationCallbacks) {
		this.locationCallbacks = locationCallbacks;
		// Define a listener that responds to location updates
		    locationListener = new LocationListener() {
		        public void onLocationChanged(Location location) {
			        	//Getting Latitude - Longitude
			  			float currentLongitude = (float) location.getLongitude();
			  			// Casting to float keeps about 4e-6 degrees of precision near 40 degrees,
			  			// roughly half a metre.
			  			float currentLatitude = (float) location.getLatitude();

			  			//Gets city name from Latitude - Longitude and save it in ApplicationContext
			  			String cityName = getAddressFromLatitudeAndLongitude(currentLatitude, currentLongitude);
			  			// Only a null locality skips the save and callback; when no address is
			  			// found the lookup returns an empty string, not null.
			  			if (cityName != null ) {
			  				saveLatLongAddressIntoApplicationContext(currentLatitude, currentLongitude, cityName);
			  				saveLatLongAddressIntoSharedPreferences(currentLatitude, currentLongitude);
			  				locationCallbacks.onNewLocationFound(currentLatitude, currentLongitude);
			  			}
		        }
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			public void onProviderEnabled(String provider) {}
			public void onProviderDisabled(String provider) {}
		  };

		//Requesting Location Updates
		  long minTime = 0L;
		  // Zero time and distance ask for every fix the provider produces; GPS and network both
		  // feed this same listener, so the callback can come from either.
		  float minDistance = 0f;

		  // Any NullPointerException from the requests is swallowed, leaving no updates
		  // registered.
		  try {
			  	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);
			  	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, locationListener);
		  }
		  catch(NullPointerException e) {}
	}
	
	/**
	 * Gets the locality name for the given Latitude and Longitude,
	 * or an empty string if none is found.
	 * 
	 * @param currentLatitude
	 * @param currentLongitude
	 * @return
	 */
	public String getAddressFromLatitudeAndLongitude(float currentLatitude, float currentLongitude) {
		Geocoder geocoder = new Geocoder(VelvoVia.getYopeguContext(), Locale.getDefault());
		List<Address> address = new ArrayList<Address>();
		try {
			// Geocoder.getFromLocation is synchronous and runs on the thread that delivers the
			// update; only the first result is requested.
			address = geocoder.getFromLocation(currentLatitude, currentLongitude, 1);
		} catch (IOException e) {
			Log.i(LOG_TAG, "Cannot get the device's location");
		}
		// After an IOException the list stays empty, so the empty string is returned.
		if (address.size() > 0) {
			this.address = address.get(0).getLocality();
			return this.address;
		}
		return "";
	}
	
	/**
	 * Save the device's current Latitude, Longitude and city name
	 * 
	 * @param currentLatitude
	 * @param currentLongitude
	 * @param cityName
	 */
	public void saveLatLongAddressIntoApplicationContext(float currentLatitude, float currentLongitude, String cityName) {
		VelvoVia velvoVia = (VelvoVia)VelvoVia.getYopeguContext();
		velvoVia.setCurrentLocatedCityName(cityName);
		velvoVia.setLatitudeCurrentLocatedCity(currentLatitude);
		velvoVia.setLongitudeCurrentLocatedCity(currentLongitude);
	}
	
	/**
	 * Only the coordinates are persisted; the city name stays in the application object alone.
	 */
	public void saveLatLongAddressIntoSharedPreferences(float currentLatitude, float currentLongitude) {
		VelvoVia yopegu = (VelvoVia)VelvoVia.getYopeguContext();
		YopeguSharedPreferences yopeguPreferences = yopegu.getYopeguSharedPreferences();
		yopeguPreferences.setLastLatitude(currentLatitude);
		yopeguPreferences.setLastLongitude(currentLongitude);
	}
	
	/**
	 * Stop listening for geolocation updates
	 */
	public void stopListeningLocation() {
		// Expects setLocationListener to have run first, since it creates the listener being
		// removed.
		locationManager.removeUpdates(locationListener);
	}
	
}
