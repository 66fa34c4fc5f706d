/*
 * Turns remote Parse file records into local File rows that carry a title, the "file" value stored
 * as fileName, and an integer type. The three values move through a HashMap, are copied from a
 * ParseObject into a returned File, or are written to the database by insertNewObjectInDatabase.
 * That method updates the row with a matching objectId and inserts a new row otherwise. Instance
 * fields hold the values of the record being processed and are refilled by each converting method
 * before they are copied.
 */
package com.velvovia.model.saver;

import com.parse.ParseObject;
import com.velvovia.model.File;
import com.velvovia.model.FileDao;

import de.greenrobot.dao.query.Query;

import java.util.HashMap;

public class FileSaver extends ModelSaver {

    String title;
    String fileName;
    int  type;
    FileDao fileDao;

    @Override
    public void saveSpecificDataFromObjectInDictionary(Object object, HashMap<String, Object> filesDataStructure) {

        title= ((ParseObject) object).getString("title");
        // The Parse key "file" feeds fileName, and the map keeps it under "file", which is where
        // saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel reads it back.
        fileName = ((ParseObject) object).getString("file");
        type = ((ParseObject) object).getInt("type");

        filesDataStructure.put("title", title);
        filesDataStructure.put("file", fileName);
        filesDataStructure.put("type", type);

    }

    @Override
    public Object saveInModelObject(HashMap<String, Object> filesDataStructure) {

        fileDao = getSession().getFileDao();
        File file = new File();

        super.saveGenericFieldsFromObjectDataStructureIntoGenericObjectModel(filesDataStructure, file);
        saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(filesDataStructure, file);

        return file;

    }

    @Override
    public void saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(HashMap<String, Object> filesDataStructure, Object file) {

        title = (String) filesDataStructure.get("title");
        fileName= (String) filesDataStructure.get("file");
        // The map must hold an Integer under "type", because unboxing a missing entry throws
        // NullPointerException.
        type = (Integer) filesDataStructure.get("type");

        ((File) file).setTitle(title);
        ((File) file).setFileName(fileName);
        ((File) file).setType(type);

    }

    @Override
    public void insertNewObjectInDatabase(ParseObject newParseObject) {

        // Fills objectId and the other fields first: the File built below and the objectId lookup
        // both depend on them, and fileDao must be set before the lookup uses it.
        insertFieldsFromParseObjectIntoFileVariables(newParseObject);

        fileDao = getSession().getFileDao();
        File newFile = new File();

        insertFileVariablesIntoNewFileObject(newFile);

        File foundFileOnDatabase = fileObjectIdIsFoundOnTheDatabase(objectId);

        // A match reuses the stored primary key so that update replaces that row; with no match,
        // insert adds a new row.
        if (foundFileOnDatabase != null) {

            long foundFilePK = foundFileOnDatabase.getId();
            newFile.setId(foundFilePK);
            fileDao.update(newFile);

        } else {

            fileDao.insert(newFile);
        }

    }

    private void insertFieldsFromParseObjectIntoFileVariables(ParseObject newParseObject) {

        objectId = newParseObject.getObjectId();
        updatedAt = newParseObject.getUpdatedAt();
        createdAt = newParseObject.getCreatedAt();
        title = newParseObject.getString("title");
        fileName = newParseObject.getString("file");
        type = newParseObject.getInt("type");

    }

    private File fileObjectIdIsFoundOnTheDatabase(String fileObjectId) {

        // A missed query returns an empty list, so get(0) throws IndexOutOfBoundsException and the
        // catch leaves the result null.
        Query<File> queryFile = fileDao.queryBuilder().limit(1).where(FileDao.Properties.ObjectId.eq(fileObjectId)).build();
        File file = null;

        // no match leaves file as null
        try {
            file = queryFile.list().get(0);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {}

        return file;

    }

    private void insertFileVariablesIntoNewFileObject(File newFile) {

        newFile.setObjectId(objectId);
        newFile.setUpdatedAt(updatedAt);
        newFile.setCreatedAt(createdAt);
        newFile.setTitle(title);
        newFile.setFileName(fileName);
        newFile.setType(type);

    }

    /**
     * Files are neither converted by this method nor paired in N-to-M relations; both always
     * return null.
     */
    @Override
    public Object convertParseObjectIntoModelObject(ParseObject parseObject) {
        return null;
    }

    @Override
    public Object createPairForNtoMRelation(ParseObject source, ParseObject target) {
        return null;
    }

    @Override
    public Object convertParseObjectIntoModelObjectToInsert(ParseObject parseObject) {

        objectId= parseObject.getObjectId();
        createdAt= parseObject.getCreatedAt();
        updatedAt = parseObject.getUpdatedAt();
        title= parseObject.getString("title");
        fileName= parseObject.getString("file");
        type= parseObject.getInt("type");

        File file = new File();
        setFieldsIntoFileObject(file);

        return file;

    }

    private void setFieldsIntoFileObject(File file) {

        file.setObjectId(objectId);

        // A hit on objectId copies the stored primary key into the new File; on a miss its id
        // stays null.
        File foundFileInDb = (File) super.lookForObjectIdIntoModelDatabase (objectId, "File");

        if (foundFileInDb != null) {
            file.setId(foundFileInDb.getId());
        }

        file.setUpdatedAt(updatedAt);
        file.setCreatedAt(createdAt);
        file.setTitle(title);
        file.setFileName(fileName);
        file.setType(type);

    }
}
