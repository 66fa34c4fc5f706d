/*
 * Shows the stations of the selected guide as markers on a Google map, together with a marker for
 * the device or for an indoor guide's own location, and passes marker taps on to the host
 * activity. onStart gets the map and the shared application object and starts a LocationController
 * with this fragment as its callback. On the first start it also builds the markers, and
 * updateMarkersFromTourInMap later rebuilds them from scratch. The marker list, the user marker
 * and the guide live in fields shared by these steps, and onNewLocationFound moves the user marker
 * when a new fix arrives. The host activity must implement OnClickedMarker, because it is cast to
 * that type.
 */
package com.velvovia.activity.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.ui.IconGenerator;
import com.velvovia.R;
import com.velvovia.application.VelvoVia;
import com.velvovia.location.LocationController;
import com.velvovia.map.GoogleMapController;
import com.velvovia.map.mapbox.MapBoxMixedTileProvider;
import com.velvovia.model.Guide;
import com.velvovia.model.Station;
import com.velvovia.model.Tour;
import com.velvovia.wrapper.StationWrapper;

import java.util.ArrayList;
import java.util.List;

public class ToursMapFragment extends SherlockFragment implements LocationController.LocationCallbacks {
	final String LOG_TAG = "ToursMapFragment";
	
	/**
	 * Compared with Guide.getType() for a station's guide and for the selected guide;
	 * createStationMarker makes a marker only for these two types.
	 */
	final int NORMAL_GUIDE = 0; // guide type with standard station markers
	final int ZOO_GUIDE = 2; // guide type with numbered markers

	/**
	 * The host activity, cast in startListenerOfMarkerClickEvents; the map click listener passes
	 * taps on station markers to it.
	 */
	private OnClickedMarker markerClickListener;
	
	GoogleMapController googleMapController;
	GoogleMap googleMap;
	LocationController locationController;
	VelvoVia yopegu;
	Guide currentSelectedGuide;
	List<Station> stationsFromTour;
	/**
	 * The list handed to displayMarkersInMap: station markers plus the user or indoor guide
	 * marker. getIndoorGuideMarker may empty it.
	 */
	List<Marker> stationMarkers;
	/**
	 * Also acts as the first-start flag in onStart; it stays null until markers are first built.
	 */
	Marker userLocationMarker;
	
	MapBoxMixedTileProvider provider; // tile to load zoo background in outdoor map
	/**
	 * Built in onStart only when the title check turns the bar green; otherwise it stays null and
	 * no tile overlay is ever added.
	 */
	TileOverlayOptions overlay; // overlay zoo image tile in outdoor map


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		return inflater.inflate(R.layout.fragment_google_maps, null);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// GETTING MAP
		System.out.println("ON START");
		// Looked up again on every start, so googleMap always refers to the map fragment found by
		// the id mapView.
		googleMap = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.mapView)).getMap();
		

		// The application object that holds the selected guide, its stations and the located city;
		// startInformationController reads it again from the activity.
		yopegu = (VelvoVia) VelvoVia.getYopeguContext();
		currentSelectedGuide = yopegu.getCurrentSelectedGuide();
		
		// LOCATION
		locationController = new LocationController();
		// A new controller is made on every start; onPause and onDestroy tell it to stop
		// listening.
		locationController.setLocationListener(this);

		// CHANGE BAR COLOR
		if (currentSelectedGuide.getTitle().equals("Tierpark Hagenbeck")) {
			changeBarColourToGreenHagenbeck();
			
			provider = new MapBoxMixedTileProvider(yopegu, "YOUR_MAPBOX_MAP_ID");
			// A zIndex of -4 puts the tile layer under overlays with a higher z-index; it reaches
			// the map only when a zoo-type station marker is created.
			overlay = new TileOverlayOptions().tileProvider(provider).zIndex(-4);
		}
	
		// START YOPEGU CONTROLLER
		startInformationController();

		// ADD MARKERS TO MAP
		// Only the first onStart of this instance creates the station and location markers,
		// displays the list and installs the click listener. Later starts keep the markers already
		// on the map.
		boolean userLocationNotSet = userLocationMarker == null;
		if (userLocationNotSet) {
			stationsFromTour = yopegu.getStations();
			stationMarkers = createStationMarkers(stationsFromTour);
			userLocationMarker = GoogleMapController.setYourLocationMarkerInMap(googleMap);
			addUserLocationToMarkerList(userLocationMarker, stationMarkers);
			GoogleMapController.displayMarkersInMap(stationMarkers, googleMap);
		}

		// Runs on every start, so markerClickListener always points at the current host activity.
		startListenerOfMarkerClickEvents();

	}

	@Override
	public void onPause() {
		super.onPause();
		locationController.stopListeningLocation();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// disconnect if currently connected
		locationController.stopListeningLocation();

		locationController = null;
	}
	
	private void changeBarColourToGreenHagenbeck() {
		ActionBar mSupportActionBar = getSherlockActivity()
				.getSupportActionBar();
		mSupportActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.greenhagenbeck)));
	}

	private void startInformationController() {
		yopegu = (VelvoVia) (getActivity().getApplicationContext());
	}

	/**
	 * Makes one marker per station that has a location, in list order, and skips stations without
	 * one. createStationMarker puts each marker on the map as it is made, so this list only keeps
	 * track of them.
	 */
	private List<Marker> createStationMarkers(List<Station> stations) {
		
		List<Marker> stationMarkers = new ArrayList<Marker>();
		
		for (Station station: stations) {
			
			// make sure the station have a basic location
			if (station.getLocation() != null) {
				Marker stationMarker = createStationMarker(station);
				stationMarkers.add(stationMarker);
			}
		}
		
		return stationMarkers;
	}
	
	/**
	 * Returns null when the station's guide type is neither NORMAL_GUIDE nor ZOO_GUIDE, and
	 * createStationMarkers adds that null to its list as it is.
	 */
	private Marker createStationMarker(Station stationFromTour) {
		
		Marker stationMarker = null;
		
		Double stationLatitude = stationFromTour.getLocation().getLatitude();
		Double stationLongitude = stationFromTour.getLocation().getLongitude();
		LatLng stationLatLng = new LatLng(stationLatitude, stationLongitude);
		String stationTitle = stationFromTour.getTitle();
		
		// marker style depends on the guide type
		if (stationFromTour.getGuide().getType() == ZOO_GUIDE) { 
				
			// The zoo tile overlay is added here, so it appears only when at least one zoo-type
			// station has a location and onStart built an overlay for the guide.
			if (overlay != null) {
				googleMap.addTileOverlay(overlay); // zoo tile design
			}
			String stationSid = stationFromTour.getSid();
			
			// The icon is a green bubble with the station's sid as its text, so zoo markers are
			// labelled by sid instead of using a drawable.
			IconGenerator markerWithNumber = new IconGenerator(
					getActivity()
						.getApplicationContext()
				);
			markerWithNumber.setStyle(IconGenerator.STYLE_GREEN);
			Bitmap bitmapOfMarkerWithNumber = markerWithNumber.makeIcon(
					stationSid);
			
			stationMarker = googleMap.addMarker(new MarkerOptions().position(stationLatLng)
					.title(stationTitle).icon(BitmapDescriptorFactory.fromBitmap(bitmapOfMarkerWithNumber)));
			
		} else if (stationFromTour.getGuide().getType() == NORMAL_GUIDE) {
			int markerFromResource = R.drawable.ic_marker_station;
			stationMarker = GoogleMapController.setMarkerInMap(stationLatLng, stationTitle,
					googleMap, markerFromResource);
		}
		
		
		return stationMarker;
	}

	/**
	 * Decides which extra marker joins the list. For an outdoor guide it adds the device marker,
	 * but only when the guide's city title equals the located city name. For any other guide the
	 * list is replaced by the guide's own marker. It ends by installing the map's marker click
	 * listener, so both build paths set that listener.
	 */
	private void addUserLocationToMarkerList(Marker userMarker,
			List<Marker> stationMarkers) {
		

		// Read again from yopegu, so the check uses the guide selected when this runs and not the
		// one cached in onStart.
		currentSelectedGuide = yopegu.getCurrentSelectedGuide();
		
		// Only isOutdoor == 1 counts as outdoor; any other value takes the indoor path.
		boolean guideIsOutDoor = currentSelectedGuide.getIsOutdoor() == 1;
		String locatedCity = yopegu.getCurrentLocatedCityName();

		if (guideIsOutDoor) {
			boolean cityOfCurrentGuideIsEqualToTheLocatedCity = currentSelectedGuide
					.getCity().getTitle().equals(locatedCity);
			if (cityOfCurrentGuideIsEqualToTheLocatedCity) {
				stationMarkers.add(userMarker);
			}
		} else {
			// getIndoorGuideMarker first empties the stationMarkers field. In both callers that
			// field is the same list passed in here, so an indoor guide ends up with only its own
			// marker in the list.
			Marker indoorGuideMarker = getIndoorGuideMarker(currentSelectedGuide);
			if (currentSelectedGuide.getType() == ZOO_GUIDE) {
				// A zoo guide keeps its hidden marker in the list; the marker is just not drawn.
				indoorGuideMarker.setVisible(false);
			}
			stationMarkers.add(indoorGuideMarker);
		}

		makeStationMarkersClickable();

	}

	/**
	 * Clearing the list takes no markers off the map; station markers already added there stay
	 * drawn.
	 */
	private Marker getIndoorGuideMarker(Guide indoorGuide) {
		stationMarkers.clear();
		int markerFromResource = R.drawable.ic_marker_station;
		Double guideLatitude = indoorGuide.getLocation().getLatitude();
		Double guideLongitude = indoorGuide.getLocation().getLongitude();
		LatLng guideLatLng = new LatLng(guideLatitude, guideLongitude);
		String guideTitle = indoorGuide.getTitle();
		
		// Starts from the station drawable. ZOO_GUIDE switches to the zoo drawable, and any other
		// type keeps the station drawable.
		if (indoorGuide.getType() == NORMAL_GUIDE) {
			markerFromResource = R.drawable.ic_marker_station;
		}
		else if (indoorGuide.getType() == ZOO_GUIDE) {
			markerFromResource = R.drawable.ic_marker_zoo;
		} 
		
		return GoogleMapController.setMarkerInMap(guideLatLng, guideTitle, googleMap, markerFromResource);
	}

	private void makeStationMarkersClickable() {
		// Replaces any earlier listener on this map, so only the listener from the latest build is
		// active.
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker stationMarker) {

				String currentClickedStationTitle = stationMarker.getTitle();

				// Taps on the device marker and on the guide's own marker are not passed on.
				// Returning false still lets the map run its default tap behaviour, such as
				// showing the info window.
				if (currentClickedStationTitle.equals("Your location"))
					return false;

				if (currentClickedStationTitle.equals(currentSelectedGuide.getTitle()))
					return false;

				List<Station> currentSelectedStations = yopegu.getStations();
				
				// The station is found by matching the marker title against the current station
				// list, so each title must pick out one station.
				Station currentClickedStation = new StationWrapper().getStationFromList(currentSelectedStations, currentClickedStationTitle);
				
				markerClickListener.onClickedMarker(currentClickedStation);
				

				return false;
			}

		});
	}

	/**
	 * Clears everything from the map, including any tile overlay, then rebuilds the same way the
	 * first onStart does, using the stations yopegu returns at this moment. The tile overlay comes
	 * back only if a zoo-type station marker is created.
	 */
	public void updateMarkersFromTourInMap(Tour currentClickedTour) {
		
		googleMap.clear();
		stationMarkers.clear();
		
		stationsFromTour = yopegu.getStations();
		stationMarkers = createStationMarkers(stationsFromTour);
		
		userLocationMarker = GoogleMapController.setYourLocationMarkerInMap(googleMap);
		addUserLocationToMarkerList(userLocationMarker, stationMarkers);
		GoogleMapController.displayMarkersInMap(stationMarkers, googleMap);

		startListenerOfMarkerClickEvents();
	}

	private void startListenerOfMarkerClickEvents() {
		markerClickListener = (OnClickedMarker) getActivity();
	}

	@Override
	public void onNewLocationFound(float latitude, float longitude) {

		// Moves the user marker made in the latest build to the float coordinates the controller
		// passes in.
		GoogleMapController.moveDeviceLocationMarkerInMap(userLocationMarker,
				latitude, longitude, googleMap);
	}

	/**
	 * Implemented by the host activity to receive the Station behind a tapped station marker.
	 */
	public interface OnClickedMarker {
		public void onClickedMarker(Station station);
	}

}
