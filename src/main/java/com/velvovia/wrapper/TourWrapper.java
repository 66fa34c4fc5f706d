/*
 * Reads tours and their stations through the greenDAO session that the base wrapper supplies. The
 * no-argument constructor takes three DAOs from that session. Each query method builds a new
 * query, keeps it and its results in shared fields that the next call overwrites, and returns
 * either the list or its first row.
 */
package com.velvovia.wrapper;

import com.velvovia.model.Guide;
import com.velvovia.model.Station;
import com.velvovia.model.StationDao;
import com.velvovia.model.Tour;
import com.velvovia.model.TourDao;
import com.velvovia.model.Tour_Station;
import com.velvovia.model.Tour_StationDao;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.List;

public class TourWrapper extends YopeguWrapper {

    int FIRST_POSITION_OF_LIST = 0;

    Query<Tour_Station> queryTourStation;
    Query<Tour> queryTour;
    List<Tour_Station> tourStations;
    List<Station> stations;
    List<Tour> tours;

    StationDao stationDao;
    TourDao tourDao;
    Tour_StationDao tourStationDao;

    public TourWrapper() {
        this.tourStationDao = super.getSession().getTour_StationDao();
        this.stationDao = super.getSession().getStationDao();
        this.tourDao = super.getSession().getTourDao();
    }

    public TourWrapper(StationDao _stationDao) {
        this.stationDao = _stationDao;
    }

    /**
     * The raw query joins the link table, which greenDAO aliases as T, to tour and station. It
     * keeps the links whose tour has the given object id, and each link's station is then loaded
     * in the order the rows come back.
     */
    public List<Station> getStationsFromTour(Tour tour) {

        // The object id is bound as a parameter instead of being concatenated into the SQL
        queryTourStation = tourStationDao.queryRawCreate(
                " , tour O, station S WHERE T.TOUR_ID=O._ID AND T.STATION_ID=S._ID AND O.OBJECT_ID=?",
                String.valueOf(tour.getObjectId()));

        tourStations = queryTourStation.list();

        stations = new ArrayList<>();

        for (Tour_Station tourStation : tourStations) {
            stations.add(tourStation.getStation());
        }

        return stations;

    }

    /**
     * Matches the exact title and returns the first row. If nothing matches, get(0) on the empty
     * list throws IndexOutOfBoundsException.
     */
    public Tour getTour(String tourName) {

        queryTour = tourDao.queryBuilder().limit(1).where(TourDao.Properties.Title.eq(tourName)).build();

        return queryTour.list().get(FIRST_POSITION_OF_LIST);
    }

    public List<Tour> getToursFromGuideOrderedByWeight(Guide guide) {

        // Filters by the guide's row id and sorts ascending by WEIGHT.
        queryTour = tourDao.queryRawCreate(" WHERE T.GUIDE_ID=" + "'"+guide.getId()+ "'" + " ORDER BY T.WEIGHT");

        tours = queryTour.list();

        return tours;

    }

    /**
     * Names keep the input order, so index i names tours.get(i).
     */
    public List<String> getTourNames(List<Tour> tours) {

        List<String> tourNames = new ArrayList<>();

        for(Tour tour : tours){
            tourNames.add(tour.getTitle());
        }

        return tourNames;
    }

    /**
     * Works like getTour but keys on the object id, and it also throws when nothing matches.
     */
    public Tour getTourFromObjectId(String tourObjectId) {

        queryTour = tourDao.queryBuilder().limit(1).where(TourDao.Properties.ObjectId.eq(tourObjectId)).build();

        return queryTour.list().get(FIRST_POSITION_OF_LIST);

    }

}
