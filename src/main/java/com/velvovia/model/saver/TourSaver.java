/*
 * Stores downloaded Parse tour records as local Tour rows through greenDAO, each linked to one
 * guide. The dictionary path copies title, sorted, the guide id and station stubs into a HashMap,
 * and saveInModelObject builds a Tour from it. insertNewObjectInDatabase upserts by objectId, and
 * convertParseObjectIntoModelObjectToInsert returns a Tour carrying the stored row's id when one
 * exists. Every path reads the guide pointer without catching a null, so a record lacking it makes
 * the call throw NullPointerException. Helpers share values through instance fields, so calls on
 * one instance must not overlap.
 */
package com.velvovia.model.saver;

import android.util.Log;

import com.parse.ParseObject;
import com.velvovia.model.Guide;
import com.velvovia.model.Station;
import com.velvovia.model.Tour;
import com.velvovia.model.TourDao;
import com.velvovia.model.Tour_StationDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TourSaver extends ModelSaver {
    TourDao tourDao;
    Tour_StationDao tour_stationDao;
    String title;
    /**
     * sorted and weight come from getInt, which yields 0 when the column is absent.
     */
    int sorted;
    int weight;
    String guideObjectId;
    /**
     * Station stubs carrying only objectIds; appended by getListOfStationsFromParseObject and
     * replaced by the map's list in saveInModelObject.
     */
    List<Object> stations =  new ArrayList<>();
    List<Guide> guides = new ArrayList<>();


    /**
     * Relations and stations go in before title and sorted. sorted is stored boxed as an Integer,
     * which saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel later unboxes.
     */
    @Override
    public void saveSpecificDataFromObjectInDictionary(Object object, HashMap<String, Object> tourDictionary) {
        setRelationFieldsFromObjectIntoDictionary(object, tourDictionary);
        setListOfPointersFromObjectIntoDictionary(object,tourDictionary);
        title = ((com.parse.ParseObject) object).getString("title");
        sorted = ((com.parse.ParseObject) object).getInt("sorted");
        tourDictionary.put("title", title);
        tourDictionary.put("sorted", sorted);
    }

    private void setRelationFieldsFromObjectIntoDictionary(Object object, HashMap<String, Object> tourDictionary) {
        // A missing guide pointer makes getParseObject return null and getObjectId throw
        // NullPointerException, which is not caught here and ends the dictionary fill.
        String guideObjectId = ((com.parse.ParseObject) object).getParseObject("guide").getObjectId();
        tourDictionary.put("guideId", guideObjectId);
    }

    private void setListOfPointersFromObjectIntoDictionary(Object object, HashMap<String, Object> tourDictionary) {
        //Get list of stations and save it in the dictionary
        getListOfStationsFromParseObject(object);
        // The map holds the same list object as the stations field, not a copy.
        tourDictionary.put("stations", stations);
    }

    /**
     * Appends stubs to the stations field without clearing it first, so stubs from earlier calls
     * on this instance stay unless the field was replaced in between. A missing stations column
     * makes the loop throw NullPointerException, and the field is set to null.
     */
    private void getListOfStationsFromParseObject(Object object) {
        try {
            List<com.parse.ParseObject> stationsFromParse = ((com.parse.ParseObject) object).getList("stations");
            for (com.parse.ParseObject stationFromParse : stationsFromParse) {
                Station station = new Station();
                station.setObjectId(stationFromParse.getObjectId());
                stations.add(station);
            }
        } catch (NullPointerException e) {
            stations = null;
        }
    }

    /**
     * Returns the Tour without writing it; the guide relation is attached only when the map has a
     * guideId.
     */
    @Override
    public Object saveInModelObject(HashMap<String, Object> tourDictionary) {
        tourDao = getSession().getTourDao();
        Tour tour = new Tour();
        //set the generic fields of the parent object Object
        super.saveGenericFieldsFromObjectDataStructureIntoGenericObjectModel(tourDictionary, tour);
        //add the tour fields that are different from the ones in the parent object Object
        saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(tourDictionary, tour);
        /** creating the relations to store in table Tour */
        // Guide
        long startTime = System.currentTimeMillis();
        String guideId = (String) tourDictionary.get("guideId");
        if (guideId != null) {
            Guide guide = new Guide();
            super.saveOneToNRelationBetweenModelsIntoDatabase(tour, guide, guideId);
        }
        long endTime   = System.currentTimeMillis();
        long totalTime = endTime - startTime;
        // Elapsed milliseconds are divided by 1000.0, e.g. 1200 ms logs as 1.2 seconds.
        Log.i("SyncEngine", " creating one to M between Tour-->Guide needed "+totalTime/1000.0 + " seconds.");
        /******************************************** END CREATING RELATIONS RELATIONS **********************************************************/
        /** creating the n to n relations to store in table Tour_Station */
        stations = (List<Object>) tourDictionary.get("stations");
        // The stations field now holds the map's list; no Tour_Station rows are written here.
        return tour;
    }

    /**
     * The (Integer) cast is unboxed, so a map without a sorted key would throw
     * NullPointerException; saveSpecificDataFromObjectInDictionary always sets that key.
     */
    @Override
    public void saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(HashMap<String, Object> objectDataStructure, Object tour) {
        title = (String) objectDataStructure.get("title");
        sorted = (Integer) objectDataStructure.get("sorted");
        //save data into the model object
        ((Tour) tour).setTitle(title);
        ((Tour) tour).setSorted(sorted);
    }

    /**
     * Order matters: the field copy sets objectId for the lookup, and the guide relation is
     * attached before update or insert, so either write stores it.
     */
    @Override
    public void insertNewObjectInDatabase(com.parse.ParseObject newParseObject) {
        insertFieldsFromParseObjectIntoTourVariables(newParseObject);
        tourDao = getSession().getTourDao();
        Tour newTour = new Tour();
        insertTourVariablesIntoNewTourObject(newTour);

        insertTourRelationsFromParseObjectIntoNewTourObject(newParseObject, newTour);
        Tour foundTourOnDatabase = tourObjectIdIsFoundOnTheDatabase(objectId);
        if (foundTourOnDatabase != null) {
            long foundTourPK = foundTourOnDatabase.getId();
            newTour.setId(foundTourPK);
            tourDao.update(newTour);
        } else {
            tourDao.insert(newTour);
            try {
                // Only a newly inserted tour refreshes the stations field from the record.
                getListOfStationsFromParseObject(newParseObject);
            } catch (NullPointerException e) {}
        }
    }

    /**
     * Also reads weight, which the dictionary path does not carry.
     */
    private void insertFieldsFromParseObjectIntoTourVariables(com.parse.ParseObject newParseObject) {
        objectId = newParseObject.getObjectId();
        updatedAt = newParseObject.getUpdatedAt();
        createdAt = newParseObject.getCreatedAt();
        title = newParseObject.getString("title");
        sorted = newParseObject.getInt("sorted");
        weight = newParseObject.getInt("weight");
    }

    /**
     * Same single-row lookup as in the other savers: limit(1), with null returned when no row has
     * this objectId.
     */
    private Tour tourObjectIdIsFoundOnTheDatabase(String tourObjectId) {
        // Query the tour with the given object id
        de.greenrobot.dao.query.Query<Tour> queryTour = tourDao.queryBuilder()
                .limit(1)
                .where(TourDao.Properties.ObjectId.eq(tourObjectId))
                .build();
        Tour tour = null;
        try {
            tour = queryTour.list().get(0);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {}
        return tour;
    }

    /**
     * Unlike the station version, the guide read has no try, so a missing guide pointer throws out
     * of insertNewObjectInDatabase before any write.
     */
    private void insertTourRelationsFromParseObjectIntoNewTourObject(com.parse.ParseObject newParseObject, Tour newTour) {
        /** creating the relations to store in table Tour */
        // Guide
        String guideId = newParseObject.getParseObject("guide").getObjectId();
        if (guideId != null) {
            Guide guide = new Guide();
            super.saveOneToNRelationBetweenModelsIntoDatabase(newTour, guide, guideId);
        }
        /******************************************** END CREATING RELATIONS RELATIONS  **********************************************************/
    }

    /**
     * Must follow insertFieldsFromParseObjectIntoTourVariables, whose fields it copies.
     */
    private void insertTourVariablesIntoNewTourObject(Tour newTour) {
        newTour.setObjectId(objectId);
        newTour.setUpdatedAt(updatedAt);
        newTour.setCreatedAt(createdAt);
        newTour.setTitle(title);
        newTour.setSorted(sorted);
        newTour.setWeight(weight);
    }

    /**
     * Builds a Tour, including weight, for the caller to write; nothing is inserted here.
     */
    @Override
    public Object convertParseObjectIntoModelObjectToInsert(ParseObject parseObject) {
        objectId = parseObject.getObjectId();
        createdAt = parseObject.getCreatedAt();
        updatedAt = parseObject.getUpdatedAt();
        title = parseObject.getString("title");
        sorted = parseObject.getInt("sorted");
        weight = parseObject.getInt("weight");
        Tour tour = new Tour();
        tour.setObjectId(objectId);
        tour.setUpdatedAt(updatedAt);
        tour.setCreatedAt(createdAt);
        tour.setTitle(title);
        tour.setSorted(sorted);
        tour.setWeight(weight);
        // The id of a stored row with the same objectId makes the write replace that row.
        Tour foundTourInDb = (Tour) super.lookForObjectIdIntoModelDatabase(objectId, "Tour");
        if (foundTourInDb != null) {
            tour.setId(foundTourInDb.getId());
        }
        /* set relation fields */
        guideObjectId  = parseObject.getParseObject("guide").getObjectId();
        // This check skips a guide pointer whose objectId is null; a missing pointer has already
        // thrown on the line above.
        if(guideObjectId != null){
            Guide guide = new Guide();
            super.saveOneToNRelationBetweenModelsIntoDatabase(tour, guide, guideObjectId);
        }
        return tour;
    }

    /**
     * Returns null; tours are converted in this class only through
     * convertParseObjectIntoModelObjectToInsert.
     */
    @Override
    public Object convertParseObjectIntoModelObject(ParseObject parseObject) {
        return null;
    }

    /**
     * Returns null; no tour-station pairs are built here.
     */
    @Override
    public Object createPairForNtoMRelation(ParseObject source, ParseObject target) {
        return null;
    }
}
