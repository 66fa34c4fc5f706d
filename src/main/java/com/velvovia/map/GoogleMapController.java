package com.velvovia.map;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velvovia.R;
import com.velvovia.application.VelvoVia;

import java.util.List;

/**
 * Static helpers that place markers on a GoogleMap and move its camera. The class keeps no state,
 * so every call needs the map passed in.
 */
public class GoogleMapController {

    /**
     * Set a marker represents user location into map
     *
     * @param googleMap got reference
     * @return marker added on the map
     */
    public static Marker setYourLocationMarkerInMap(GoogleMap googleMap) {
        // The position is the stored coordinate of the last located city, not a live device fix.
        LatLng cityLatLng = getLatLngOfYourLocation();
        // The title "Your location" is the exact string removeLocationFromDeviceFromMarkerList
        // matches on, so the two must change together.
        MarkerOptions markerOptions = new MarkerOptions()
                .position(cityLatLng)
                .title("Your location")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_user));

        return googleMap.addMarker(markerOptions);
    }

    /**
     * Gets the coordinates stored on device of the location of the city the user is currently found
     *
     * @return LatLng representation of user's location
     */
    private static LatLng getLatLngOfYourLocation() {
        VelvoVia yopeguApplicationController = (VelvoVia) VelvoVia.getYopeguContext();

        // Get last city located
        Double cityLatitude = yopeguApplicationController.getLatitudeCurrentLocatedCity();
        Double cityLongitude = yopeguApplicationController.getLongitudeCurrentLocatedCity();

        // The stored coordinates are boxed Doubles, and LatLng takes primitives. A null stored
        // value therefore throws NullPointerException on unboxing here.
        LatLng cityLocation = new LatLng(cityLatitude, cityLongitude);

        return cityLocation;
    }

    /**
     * Set a marker inside the Google Map
     *
     * @param point         LatLng of the point that is represented by the marker
     * @param pointTitle    Name to be shown when the marker is expanded
     * @param googleMap     got reference
     * @param markerIcon    marker icon resource image
     * @return marker added on the map
     */
    public static Marker setMarkerInMap(LatLng point, String pointTitle, GoogleMap googleMap, int markerIcon) {
        return googleMap.addMarker(new MarkerOptions().position(point).title(pointTitle).icon(BitmapDescriptorFactory.fromResource(markerIcon)));
    }

    public static Marker setMarkerWithContentInsideInMap(LatLng stationLatLng, String sid, GoogleMap googleMap, int markerFromResource) {
        return null;
    }

    /**
     * Displays all markers into the map
     * @param markers   markers to display
     * @param googleMap got reference
     */
    public static void displayMarkersInMap(List<Marker> markers, final GoogleMap googleMap) {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // With two or more markers the camera fits all of them. Otherwise only the first marker is
        // used, so an empty list throws IndexOutOfBoundsException at markers.get(0).
        if (markers.size() > 1) {
            final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

            for (Marker marker : markers) {
                boundsBuilder.include(marker.getPosition());
            }

            // The bounds move waits for the first camera change because newLatLngBounds with
            // padding needs the map to have been laid out. The listener removes itself so the fit
            // happens only once.
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // The 12 is padding in pixels kept between the bounds and the map edges.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 12));
                    googleMap.setOnCameraChangeListener(null);
                }
            });
        } else {
            Marker marker =  markers.get(0);
            // A single marker gets an animated move to zoom level 16 instead of a bounds fit.
            int zoom = 16;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom);
            googleMap.animateCamera(cameraUpdate);
        }
    }


    /**
     * Removes markers that have the title "Your location"
     * @param stationMarkers list of markers displayed currently on the map
     */
    public static void removeLocationFromDeviceFromMarkerList(List<Marker> stationMarkers) {
        // Matching is by exact title, so a marker with a null title throws NullPointerException.
        // remove() takes the marker off the map but leaves it in the list.
        for (Marker stationMarker : stationMarkers) {
            boolean markerIsLocationsDevice = stationMarker.getTitle().equals("Your location");
            if (markerIsLocationsDevice) {
                stationMarker.remove();
            }
        }
    }

    /**
     * Changes the position of the marker of the location of the device
     * @param userLocationMarker current marker of the location of the device in the map
     * @param latitude latitude
     * @param longitude longitude
     * @param googleMap got reference
     */
    public static void moveDeviceLocationMarkerInMap(Marker userLocationMarker, float latitude, float longitude, GoogleMap googleMap) {
        // The float arguments are widened to double, and the existing marker is moved in place
        // rather than recreated.
        LatLng latLng = new LatLng(latitude, longitude);
        userLocationMarker.setPosition(latLng);
    }

    /**
     * Removes the location marker from the map
     * @param userLocationMarker   current marker of the location of the device in the map
     */
    public static void removeLocationMarker(Marker userLocationMarker) {
        userLocationMarker.remove();
    }

}
