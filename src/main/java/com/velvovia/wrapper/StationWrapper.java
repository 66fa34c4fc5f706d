package com.velvovia.wrapper;

import com.velvovia.mediaplayer.MediaUrlGenerator;
import com.velvovia.model.Guide;
import com.velvovia.model.Location;
import com.velvovia.model.Station;
import com.velvovia.model.StationDao;
import com.velvovia.model.Tour;
import com.velvovia.model.Tour_Station;
import com.velvovia.model.Tour_StationDao;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * StationWrapper contains methods to retrieve and analyze Stations It is a part of
 * Yopegu Wrapper
 * 
 */
public class StationWrapper extends YopeguWrapper {

	StationDao stationDao;
	Tour_StationDao tourStationDao;
	Query<Station> queryStation;
	Query<Tour_Station> queryTourStation;

	final int FIRST_POSITION_OF_LIST = 0;

	public StationWrapper() {
		stationDao = getSession().getStationDao();
		tourStationDao = getSession().getTour_StationDao();
	}

	/**
	 * Get station using the station object id
	 * 
	 * @param stationObjectId
	 * @return
	 */
	public Station getStation(String stationObjectId) {
		queryStation = stationDao.queryBuilder().limit(1)
				.where(StationDao.Properties.ObjectId.eq(stationObjectId)).build();
		// Throws IndexOutOfBoundsException when no station has this object id.
		return queryStation.list().get(FIRST_POSITION_OF_LIST);
	}

	/**
	 * Take the station from the given list instead of getting it from the database
	 * 
	 * @param stations
	 * @param stationTitle
	 * @return the station with the given title or null
	 */
	public Station getStationFromList(List<Station> stations, String stationTitle) {
		for (Station station : stations) {
			// Titles are compared exactly and case-sensitively, and the first match wins.
			if (station.getTitle().equals(stationTitle))
				return station;
		}
		return null;
	}

	/**
	 * Get station using the station object id
	 * 
	 * @param stationObjectId
	 * @return
	 */
	public Station getStationFromObjectId(String stationObjectId) {
		queryStation = stationDao.queryBuilder().limit(1)
				.where(StationDao.Properties.ObjectId.eq(stationObjectId)).build();
		return queryStation.list().get(FIRST_POSITION_OF_LIST);
	}

	public List<Station> getStationsFromTourSortedBySid(Tour tour) {

		// SID is cast to INT so the sort is numeric: "9" comes before "10", while text order would
		// put "10" first.
		queryTourStation = tourStationDao
				.queryRawCreate(" , station S, tour O WHERE T.STATION_ID=S._ID AND T.TOUR_ID=O._ID AND O.OBJECT_ID=?"
						+ " ORDER BY CAST(S.SID AS INT) ASC", String.valueOf(tour.getObjectId()));
		List<Tour_Station> tourStations = queryTourStation.list();
		List<Station> stations = new ArrayList<Station>();
		for (Tour_Station tourStation : tourStations) {
			stations.add(tourStation.getStation());
		}
		return stations;
	}
	
	/*Get the stations of a tour sorted by title*/
	public List<Station> getStationsFromTourSortedByName(Tour tour) {

		// Despite the name, titles are sorted descending, Z to A.
		queryTourStation = tourStationDao
				.queryRawCreate(" , station S, tour O WHERE T.STATION_ID=S._ID AND T.TOUR_ID=O._ID AND O.OBJECT_ID=?"
						+ " ORDER BY S.TITLE DESC", String.valueOf(tour.getObjectId()));
		List<Tour_Station> tourStations = queryTourStation.list();
		List<Station> stations = new ArrayList<Station>();
		for (Tour_Station tourStation : tourStations) {
			stations.add(tourStation.getStation());
		}
		return stations;
	}

	/**
	 * Build the Wikipedia API link for the station, using its wiki search
	 * term or, if missing, its title.
	 * 
	 * @param station
	 * @return
	 */
	public String getWikipediaAPILinkFromStation(Station station) {

		// Replace the spaces with a "_"
		// (Wikipedia understand this notation)
		String wikiSearchWithUnderscores;
		// The wiki search term is used when set; only a null term falls back to the title.
		if(station.getWikisearch() == null)
			wikiSearchWithUnderscores = station.getTitle().replaceAll(" ", "_");
		else
			wikiSearchWithUnderscores = station.getWikisearch().replaceAll(
					" ", "_");

		// String for the API to retrieve a XML with Wikipedia URL
		String WIKI_API = "/w/api.php?action=query&prop=info&titles="
				+ wikiSearchWithUnderscores + "&inprop=url&format=xml";

		return "http://de.wikipedia.org" + WIKI_API;
	}

	/**
	 * Get the audio urls of the given stations
	 * 
	 * @param stations
	 * @return
	 */
	public List<String> getUrlFromGuideStations(List<Station> stations) {
		// The returned URLs are in the same order as the given stations.
		MediaUrlGenerator audioUrlGenerator = new MediaUrlGenerator();
		List<String> urlsFromStation = new ArrayList<String>();
		for (Station station : stations) {
			String urlFromStation = audioUrlGenerator
					.getAudioUrlFromStation(station);
			urlsFromStation.add(urlFromStation);
		}

		return urlsFromStation;
	}

	public List<Station> getStationsFromGuideSortedByDistance(Guide guide) {
		return getStationsSortedByDistance(guide.getGuideStations());
	}

	public List<Station> getStationsFromTourSortedByDistance(Tour tour) {

		queryTourStation = tourStationDao
				.queryRawCreate(" , station S, tour O WHERE T.STATION_ID=S._ID AND T.TOUR_ID=O._ID AND O.OBJECT_ID=?",
						String.valueOf(tour.getObjectId()));
		List<Tour_Station> tourStations = queryTourStation.list();
		List<Station> stations = new ArrayList<Station>();
		for (Tour_Station tourStation : tourStations) {
			stations.add(tourStation.getStation());
		}
		return getStationsSortedByDistance(stations);
	}
	/**
	 * Sort the stations by their distance to the user device (bubble sort).
	 * @param stations
	 * @return List of stations, the nearest to the User device first
	 */
	private List<Station> getStationsSortedByDistance(List<Station> stations) {
		// Sorts the given list in place and returns the same list. It does not copy it.
		LocationWrapper locationWrapper = new LocationWrapper();

		int numberOfGuideStations = stations.size();
		if (numberOfGuideStations > 0) {
			// Bubble sort: after each pass, the farthest remaining station is at index i.
			// Distances are recomputed for every compare, roughly n*n lookups.
			for (int i = numberOfGuideStations - 1; i > 0; i--) {
				// Move the farthest station of the unsorted part to position i
				for (int j = 0; j < i; j++) {
					// The two locations for comparing their distances in kilometres
					Station station1 = stations.get(j);
					Station station2 = stations.get(j + 1);

					Location stationLocation;
					stationLocation = station1.getLocation();
					float distance1 = locationWrapper
							.getDistanceFromLocationToDevice(stationLocation);

					stationLocation = station2.getLocation();
					float distance2 = locationWrapper
							.getDistanceFromLocationToDevice(stationLocation);
					// Only a strictly greater distance swaps, so stations at equal distance keep
					// their order. Stations without a location count as 0 km and move to the
					// front.
					if (distance1 > distance2) {
						swapValuesInStationList(j, j + 1, stations);
					}
				}
			}
			return stations;

		} else {
			return stations;
		}
	}

	private void swapValuesInStationList(int indexOne, int indexTwo, List<Station> stations) {
		// Swap the position with a temporal station
		Station temp = stations.get(indexOne);
		stations.set(indexOne, stations.get(indexTwo));
		stations.set(indexTwo, temp);
	}
}
