/*
 * Rebuilds the link rows between stations and their files from downloaded Parse station records.
 * saveInDatabase does the work: for each station it deletes the stored pairs, then calls
 * createPairForNtoMRelation for every file pointer in the station's files list. Each pair resolves
 * both ends to local rows by objectId through StationWrapper and FileWrapper. The dictionary and
 * single-object methods do nothing or return null.
 */
package com.velvovia.model.saver;

import com.parse.ParseObject;
import com.velvovia.model.File;
import com.velvovia.model.Station;
import com.velvovia.model.Station_File;
import com.velvovia.model.Station_FileDao;
import com.velvovia.wrapper.FileWrapper;
import com.velvovia.wrapper.StationWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Station_FileSaver extends ModelSaver {
    Station_FileDao stationFileDao;
    StationWrapper stationWrapper = new StationWrapper();
    FileWrapper fileWrapper = new FileWrapper();
    FileSaver fileSaver;

    @Override
    public void saveSpecificDataFromObjectInDictionary(Object object, HashMap<String, Object> dataFromObjectDictionary) {

    }

    @Override
    public Object saveInModelObject(HashMap<String, Object> objectToStore) {
        return null;
    }

    @Override
    public void saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(HashMap<String, Object> objectDataStructure, Object genericObjectModel) {

    }

    @Override
    public void insertNewObjectInDatabase(com.parse.ParseObject newParseObject) {

    }

    /**
     * Looks up the local Station and File by their Parse objectIds and links them in a new
     * Station_File, which the caller inserts.
     */
    @Override
    public Object createPairForNtoMRelation(com.parse.ParseObject stationFromParse, com.parse.ParseObject fileFromStationFromParse) {
        //create the new pair object
        Station_File station_file = new Station_File();
        //search for the objects
        String stationObjectId = stationFromParse.getObjectId();
        String fileObjectId = fileFromStationFromParse.getObjectId();
        Station stationObject = stationWrapper.getStationFromObjectId(stationObjectId);
        File fileFromStation = fileWrapper.getFileFromObjectId(fileObjectId);
        //assign both to the pair object
        station_file.setStation(stationObject);
        station_file.setFile(fileFromStation);
        //return the pair object
        return station_file;
    }

    /**
     * Each station's old pairs are deleted as the loop visits it, while the new pairs for all
     * stations are collected in one list and written once after the loop.
     */
    @Override
    public void saveInDatabase(List<com.parse.ParseObject> stationsFromParse) {
        fileSaver = new FileSaver();
        List<Station_File> stationFilesToInsert = new ArrayList<>();
        stationFileDao = getSession().getStation_FileDao();
        // The raw clause follows the pair table, aliased T, and joins STATION as O, so only pairs
        // whose station row has this record's objectId are selected and then deleted.
        for(com.parse.ParseObject stationFromParse : stationsFromParse) {
            // The files a re-downloaded station lists now replace the pairs stored for it.
            stationFileDao.deleteInTx(stationFileDao.queryRawCreate(
                    " , STATION O WHERE T.STATION_ID=O._ID AND O.OBJECT_ID=?", stationFromParse.getObjectId()).list());
            // A station whose files list is absent or empty ends up with no pairs, since its old
            // ones were just deleted.
            List<com.parse.ParseObject> filesFromStationFromParse = stationFromParse.getList("files");
            if (filesFromStationFromParse != null && filesFromStationFromParse.size() > 0) {
                    for (com.parse.ParseObject fileFromStationFromParse : filesFromStationFromParse) {
                        stationFilesToInsert.add((Station_File) createPairForNtoMRelation(stationFromParse, fileFromStationFromParse));
                    }//end for each
            }//end if
        }//end for each
        // An empty list skips the insert call entirely.
        if (stationFilesToInsert.size() > 0) {
            Station_File[] stationFiles = stationFilesToInsert.toArray(new Station_File[stationFilesToInsert.size()]);
            // All pairs are inserted in one transaction.
            stationFileDao.insertInTx(stationFiles);

        }
    }

    @Override
    public Object convertParseObjectIntoModelObjectToInsert(ParseObject parseObject) {
        return null;
    }

    @Override
    public Object convertParseObjectIntoModelObject(ParseObject parseObject) {
        return null;
    }
}
