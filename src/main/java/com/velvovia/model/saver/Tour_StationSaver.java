/*
 * Replaces the stored tour–station pairs with those listed in freshly downloaded Parse tours.
 * saveInDatabase first deletes each tour's old pairs, then gathers new pairs from every tour's
 * "stations" array, and finally inserts all of them in one transaction. createPairForNtoMRelation
 * resolves both ends of a pair to local Tour and Station rows by their Parse objectIds, so those
 * rows must already be stored. The other overrides return null or do nothing, so only
 * saveInDatabase writes data.
 */
package com.velvovia.model.saver;

import com.parse.ParseObject;
import com.velvovia.model.Station;
import com.velvovia.model.Tour;
import com.velvovia.model.Tour_Station;
import com.velvovia.model.Tour_StationDao;
import com.velvovia.wrapper.StationWrapper;
import com.velvovia.wrapper.TourWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Tour_StationSaver extends ModelSaver {

	/**
	 * Set at the start of saveInDatabase and used only inside it.
	 */
	Tour_StationDao tourStationDao;

	@Override
	public Object saveInModelObject(HashMap<String, Object> objectToStore) {
		return null;
	}

	@Override
	public void saveInDatabase(List<ParseObject> toursFromParse) {
		// Collects pairs across all tours, so a batch of tours with 3 and 0 stations ends in one
		// insert of 3 rows.
		List<Tour_Station> tourStationsToInsert = new ArrayList<Tour_Station>();
		tourStationDao = this.getSession().getTour_StationDao();
		for (ParseObject tourFromParse : toursFromParse) {
			// The stations a re-downloaded tour lists now replace the pairs stored for it.
			tourStationDao.deleteInTx(tourStationDao.queryRawCreate(
					" , TOUR O WHERE T.TOUR_ID=O._ID AND O.OBJECT_ID=?", tourFromParse.getObjectId()).list());
			List<ParseObject> stationsFromTourFromParse = tourFromParse
					.getList("stations");
			// Tours with a null or empty stations array add no pairs.
			if (stationsFromTourFromParse != null && stationsFromTourFromParse.size() > 0) {
				for (ParseObject stationFromTourFromParse : stationsFromTourFromParse) {
					tourStationsToInsert.add((Tour_Station) createPairForNtoMRelation(
							tourFromParse, stationFromTourFromParse));
				}
			}
		}
		// An empty list gives an empty array, so the insert then writes nothing.
		Tour_Station[] tourStations = tourStationsToInsert
				.toArray(new Tour_Station[tourStationsToInsert.size()]);
		tourStationDao.insertInTx(tourStations);
	}

	@Override
	public Object convertParseObjectIntoModelObject(ParseObject parseObject) {
		return null;
	}

	@Override
	public void saveSpecificDataFromObjectInDictionary(Object object,
			HashMap<String, Object> dataFromObjectDictionary) {
	}

	@Override
	public void saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(
			HashMap<String, Object> objectDataStructure,
			Object genericObjectModel) {
	}

	@Override
	public void insertNewObjectInDatabase(ParseObject newParseObject) {

	}

	@Override
	public Object createPairForNtoMRelation(ParseObject tourFromParse,
			ParseObject stationFromTourFromParse) {
		// Each end is found again through its wrapper, so every pair costs two lookups by
		// objectId.
		Tour_Station tour_station = new Tour_Station();
		String tourObjectId = tourFromParse.getObjectId();
		String stationObjectId = stationFromTourFromParse.getObjectId();
		TourWrapper tourWrapper = new TourWrapper();
		StationWrapper stationWrapper = new StationWrapper();
		Tour tourObject = tourWrapper.getTourFromObjectId(tourObjectId);
		Station stationFromTour = stationWrapper
				.getStationFromObjectId(stationObjectId);
		tour_station.setTour(tourObject);
		tour_station.setStation(stationFromTour);
		return tour_station;
	}

	@Override
	public Object convertParseObjectIntoModelObjectToInsert(
			ParseObject parseObject) {
		return null;
	}

}
