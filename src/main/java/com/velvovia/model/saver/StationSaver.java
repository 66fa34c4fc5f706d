/*
 * Turns downloaded Parse station records into local Station rows stored through greenDAO, along
 * two kinds of path. In the dictionary path, saveSpecificDataFromObjectInDictionary copies title,
 * file, sid, wikisearch, the guide and location pointer ids and a list of file stubs into a
 * HashMap. saveInModelObject later builds a Station from that map and attaches its guide and
 * location. In the direct paths, insertNewObjectInDatabase upserts a Station by its objectId, and
 * convertParseObjectIntoModelObjectToInsert returns a Station for the caller to write. The helpers
 * pass values through instance fields, so calls on one instance must not overlap.
 */
package com.velvovia.model.saver;

import android.util.Log;

import com.parse.ParseObject;
import com.velvovia.model.File;
import com.velvovia.model.Guide;
import com.velvovia.model.Location;
import com.velvovia.model.Station;
import com.velvovia.model.StationDao;
import com.velvovia.model.Station_FileDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StationSaver extends ModelSaver {
    StationDao stationDao;
    /**
     * Scratch copies of the current record's values; each path overwrites them before reading them
     * back.
     */
    String title;
    String file;
    String sid;
    String wikisearch;
    /**
     * Pointer ids of the current record's guide and location, set to an empty string in the
     * dictionary path when the pointer is missing.
     */
    String guideObjectId;
    String locationObjectId;
    /**
     * File stubs carrying only objectIds, or null when the record has no file list; refilled by
     * getListOfFilesFromParseObject.
     */
    List<Object> files;
    Station_FileDao station_fileDao;

    /**
     * Relations and the file list go in first. A guideId or locationId key is written only when
     * that pointer exists, while the files key is always written, possibly as null.
     */
    @Override
    public void saveSpecificDataFromObjectInDictionary(Object object, HashMap<String, Object> stationsDataStructure) {
        setRelationFieldsFromObjectIntoDictionary(object, stationsDataStructure);
        setListOfPointersFromObjectIntoDictionary(object,stationsDataStructure );
        // getString yields null for an absent column, and that null is stored under the key
        // unchanged.
        title = ((com.parse.ParseObject) object).getString("title");
        file = ((com.parse.ParseObject) object).getString("file");
        sid = ((com.parse.ParseObject) object).getString("sid");
        wikisearch = ((com.parse.ParseObject) object).getString("wikisearch");
        stationsDataStructure.put("title", title);
        stationsDataStructure.put("file", file);
        stationsDataStructure.put("sid", sid);
        stationsDataStructure.put("wikisearch", wikisearch);
    }

    /**
     * Builds a Station from a map filled by saveSpecificDataFromObjectInDictionary and attaches
     * its guide and location, but returns it without inserting it through stationDao.
     */
    @Override
    public Object saveInModelObject(HashMap<String, Object> stationsDataStructure) {
        stationDao = getSession().getStationDao();
        Station station = new Station();
        //set the generic fields of the parent object Object
        super.saveGenericFieldsFromObjectDataStructureIntoGenericObjectModel(stationsDataStructure, station);
        //add the station fields that are different from the ones in the parent object Object
        saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(stationsDataStructure, station);
        /** creating the relations to store in table Station */
        // Location
        long startTime = System.currentTimeMillis();
        String locationId = (String) stationsDataStructure.get("locationId");
        // A null id means the map has no locationId key, because the pointer was missing when the
        // map was filled; the relation is then skipped.
        if (locationId != null) {
            Location location = new Location();
            super.saveOneToNRelationBetweenModelsIntoDatabase(station, location, locationId);
        }
        long endTime   = System.currentTimeMillis();
        long totalTime = endTime - startTime;
        // Elapsed milliseconds are divided by 1000.0 so the log keeps fractions, e.g. 250 ms
        // prints as 0.25 seconds.
        Log.i("SyncEngine", " creating 1 to M  between Station-->Location needed " + (totalTime / 1000.0) + " seconds.");
        // Guide
        startTime = System.currentTimeMillis();
        String guideId = (String) stationsDataStructure.get("guideId");
        if (guideId != null) {
            Guide guide = new Guide();
            super.saveOneToNRelationBetweenModelsIntoDatabase(station, guide, guideId);
        }
        totalTime = System.currentTimeMillis() - startTime;
        Log.i("SyncEngine", " creating 1 to M between Station-->Guide needed " + totalTime / 1000.0 + " seconds.");
        /******************************************** END CREATING RELATIONS RELATIONS **********************************************************/
        /** creating the n to n relations to store in table Station_File */
        files = (List<Object>) stationsDataStructure.get("files");
        // The map's file list is only kept in the files field here; no Station_File rows are
        // written by this method.
        return station;
    }

    /**
     * Each pointer is read in its own try, so a missing guide does not stop the location from
     * being read. getParseObject yields null for an absent pointer, and getObjectId then throws
     * NullPointerException, which leaves the map key unset and the field an empty string.
     */
    private void setRelationFieldsFromObjectIntoDictionary(Object station, HashMap<String, Object> stationsDataStructure) {
        try {
            guideObjectId = ((com.parse.ParseObject) station).getParseObject("guide").getObjectId();
            stationsDataStructure.put("guideId", guideObjectId);
        } catch (NullPointerException e) {
            guideObjectId = "";
        }

        try {
            locationObjectId = ((com.parse.ParseObject) station).getParseObject("location").getObjectId();
            stationsDataStructure.put("locationId", locationObjectId);
        } catch (NullPointerException e) {
            locationObjectId = "";
        }

    }

    private void setListOfPointersFromObjectIntoDictionary(Object object, HashMap<String, Object> stationsDataStructure) {
        //Get list of files and save it in the dictionary
        getListOfFilesFromParseObject(object);
        // Stores the list just built into the files field. It is null when the record has no file
        // list.
        stationsDataStructure.put("files", files);
    }

    /**
     * Builds File stubs that carry only the objectId of each linked file. getList yields null when
     * the column is absent, and iterating null throws NullPointerException, which sets files to
     * null; an empty column instead gives an empty list.
     */
    private void getListOfFilesFromParseObject(Object object) {
        files = new ArrayList<Object>();
        try {
            List<com.parse.ParseObject> filesFromParse = ((com.parse.ParseObject) object).getList("files");
            File fileObject;
            for (com.parse.ParseObject fileFromParse : filesFromParse) {
                fileObject = new File();
                fileObject.setObjectId(fileFromParse.getObjectId());
                files.add(fileObject);
            }
        } catch (NullPointerException e) {
            files = null;
        }
    }

    /**
     * Copies the four station-specific values from the map onto the model. The String casts expect
     * a map filled by saveSpecificDataFromObjectInDictionary, and absent keys set null.
     */
    @Override
    public void saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(HashMap<String, Object> stationsDataStructure, Object station) {
        title = (String) stationsDataStructure.get("title");
        file = (String) stationsDataStructure.get("file");
        sid = (String) stationsDataStructure.get("sid");
        wikisearch = (String) stationsDataStructure.get("wikisearch");
        //save data into the model object
        ((Station) station).setTitle(title);
        ((Station) station).setFileName(file);
        ((Station) station).setSid(sid);
        ((Station) station).setWikisearch(wikisearch);
    }

    /**
     * Upserts one station. The fields are copied into instance variables first, because the
     * objectId set there drives the existing-row lookup below.
     */
    @Override
    public void insertNewObjectInDatabase(com.parse.ParseObject newParseObject) {
        insertFieldsFromParseObjectIntoStationVariables(newParseObject);
        stationDao = getSession().getStationDao();
        Station newStation = new Station();
        insertStationVariablesIntoNewStationObject(newStation);
        // Relations are attached before the row is written, so both insert and update persist
        // them. A missing location or guide pointer leaves that relation unset.
        insertStationRelationsFromParseObjectIntoNewStationObject(newParseObject, newStation);
        // A match reuses the stored primary key, so update rewrites that row; otherwise a new row
        // is inserted and greenDAO assigns its key.
        Station foundStationOnDatabase = stationObjectIdIsFoundOnTheDatabase(objectId);
        if (foundStationOnDatabase != null) {
            long foundStationPK = foundStationOnDatabase.getId();
            newStation.setId(foundStationPK);
            stationDao.update(newStation);
        } else {
            stationDao.insert(newStation);
            try {
                // Only new stations refresh the files field from the record;
                // getListOfFilesFromParseObject already catches its own NullPointerException.
                getListOfFilesFromParseObject(newParseObject);
            } catch (NullPointerException e) {}
        }
    }

    /**
     * Must run before insertStationVariablesIntoNewStationObject, which reads these fields back.
     */
    private void insertFieldsFromParseObjectIntoStationVariables(com.parse.ParseObject newParseObject) {
        objectId = newParseObject.getObjectId();
        updatedAt = newParseObject.getUpdatedAt();
        createdAt = newParseObject.getCreatedAt();
        title = newParseObject.getString("title");
        file = newParseObject.getString("file");
        sid = newParseObject.getString("sid");
        wikisearch = newParseObject.getString("wikisearch");
    }

    /**
     * limit(1) fetches at most one row. When none matches, get(0) throws
     * IndexOutOfBoundsException, which is caught so the method returns null.
     */
    private Station stationObjectIdIsFoundOnTheDatabase(String stationObjectId) {
        // Query the station with the given object id
        de.greenrobot.dao.query.Query<Station> queryStation = stationDao.queryBuilder()
                .limit(1)
                .where(StationDao.Properties.ObjectId.eq(stationObjectId))
                .build();
        Station station = null;
        try {
            station = queryStation.list().get(0);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
        }
        return station;
    }

    /**
     * Location is tried before guide, each in its own try, so one missing pointer does not skip
     * the other.
     */
    private void insertStationRelationsFromParseObjectIntoNewStationObject(com.parse.ParseObject newParseObject, Station newStation) {
        /** creating the relations to store in table Station */
        // Location
        try {
            String locationId = newParseObject.getParseObject("location").getObjectId();
            if (locationId != null) {
                Location location = new Location();
                super.saveOneToNRelationBetweenModelsIntoDatabase(newStation, location, locationId);
            }
        } catch (NullPointerException e) {}
        // Guide
        try {
            String guideId = newParseObject.getParseObject("guide").getObjectId();
            if (guideId != null) {
                Guide guide = new Guide();
                super.saveOneToNRelationBetweenModelsIntoDatabase(newStation, guide, guideId);
            }
        } catch (NullPointerException e) {}
        /******************************************** END CREATING RELATIONS RELATIONS  **********************************************************/
    }

    /**
     * Copies the values set by insertFieldsFromParseObjectIntoStationVariables; calling it earlier
     * would copy whatever a previous record left in the fields.
     */
    private void insertStationVariablesIntoNewStationObject(Station newStation) {
        newStation.setObjectId(objectId);
        newStation.setUpdatedAt(updatedAt);
        newStation.setCreatedAt(createdAt);
        newStation.setTitle(title);
        newStation.setFileName(file);
        newStation.setSid(sid);
        newStation.setWikisearch(wikisearch);
    }

    /**
     * Builds a Station for the caller to write and does not insert it here. Relations are attached
     * with the guide first, then the location.
     */
    @Override
    public Object convertParseObjectIntoModelObjectToInsert(ParseObject parseObject) {
        objectId = parseObject.getObjectId();
        createdAt = parseObject.getCreatedAt();
        updatedAt = parseObject.getUpdatedAt();
        title = parseObject.getString("title");
        file = parseObject.getString("file");
        sid = parseObject.getString("sid");
        wikisearch = parseObject.getString("wikisearch");
        Station station = new Station();
        station.setObjectId(objectId);
        station.setUpdatedAt(updatedAt);
        station.setCreatedAt(createdAt);
        station.setTitle(title);
        station.setFileName(file);
        station.setSid(sid);
        station.setWikisearch(wikisearch);
        // The id of a stored row with the same objectId makes the write replace that row.
        Station foundStationInDb = (Station) super.lookForObjectIdIntoModelDatabase(objectId, "Station");
        if (foundStationInDb != null) {
            station.setId(foundStationInDb.getId());
        }

        /* set relation fields */
        try {
            // If the pointer is absent, getObjectId throws before the assignment, so guideObjectId
            // keeps the value from an earlier call while the relation is skipped.
            guideObjectId  = parseObject.getParseObject("guide").getObjectId();
            if(guideObjectId != null){
                Guide guide = new Guide();
                super.saveOneToNRelationBetweenModelsIntoDatabase(station, guide, guideObjectId);
            }
        } catch (NullPointerException e) {}
        try {
            locationObjectId = parseObject.getParseObject("location").getObjectId();
            if (locationObjectId != null) {
                Location location = new Location();
                super.saveOneToNRelationBetweenModelsIntoDatabase(station, location, locationObjectId);
            }
        } catch (NullPointerException e) {}
        return station;
    }

    /**
     * Returns null; stations are converted in this class only through
     * convertParseObjectIntoModelObjectToInsert.
     */
    @Override
    public Object convertParseObjectIntoModelObject(ParseObject parseObject) {
        return null;
    }

    /**
     * Returns null; station-file pairs are built by Station_FileSaver.
     */
    @Override
    public Object createPairForNtoMRelation(com.parse.ParseObject source, com.parse.ParseObject target) {
        return null;
    }

}
