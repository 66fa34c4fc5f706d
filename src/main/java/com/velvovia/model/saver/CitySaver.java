/*
 * Turns remote Parse city records into local City rows, either through a HashMap that holds title,
 * status, url, image and logo, or directly from a ParseObject. Image and logo may be plain strings
 * or ParseFile values, and where they are files their URL is kept instead. The values sit in
 * instance fields, so every converting path fills them from its input before copying them into a
 * City. insertNewObjectInDatabase writes to the database, updating the row with a matching
 * objectId or inserting a new one; the other paths return a City without writing it.
 */
package com.velvovia.model.saver;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.velvovia.model.City;
import com.velvovia.model.CityDao;

import de.greenrobot.dao.query.Query;

import java.util.HashMap;

public class CitySaver extends ModelSaver {

    /**
     * Scratch values of the record being processed. The converting methods overwrite them before
     * use, so they carry nothing meaningful between calls.
     */
    String title;
    String url;
    String image;
    String logo;
    int status;
    CityDao cityDao;

    @Override
    public void saveSpecificDataFromObjectInDictionary(Object object, HashMap<String, Object> citiesDataStructure) {

        title = ((ParseObject) object).getString("title");
        status = ((ParseObject) object).getInt("status");
        url = ((ParseObject) object).getString("url");
        image = ((ParseObject) object).getString("image");
        logo = ((ParseObject) object).getString("logo");

        citiesDataStructure.put("title", title);
        citiesDataStructure.put("status", status);
        citiesDataStructure.put("url", url);
        citiesDataStructure.put("image", image);
        citiesDataStructure.put("logo", logo);

        // Runs after the string puts, so a file-valued image or logo replaces its earlier map
        // entry with the file's URL; a string-valued one keeps the value put above.
        getFileFieldsFromObjectIntoDictionary(object, citiesDataStructure);

    }

    private void getFileFieldsFromObjectIntoDictionary(Object object, HashMap<String, Object> citiesDataStructure) {

        ParseFile imageFile = ((ParseObject) object).getParseFile("image");
        if (imageFile != null) {
            image = imageFile.getUrl();
            citiesDataStructure.put("image", image);
        }

        ParseFile logoFile = ((ParseObject) object).getParseFile("logo");
        if (logoFile != null) {
            logo = logoFile.getUrl();
            citiesDataStructure.put("logo", logo);
        }

    }

    @Override
    public void saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(HashMap<String, Object> citiesDataStructure, Object city) {

        title = (String) citiesDataStructure.get("title");
        url = (String) citiesDataStructure.get("url");
        image = (String) citiesDataStructure.get("image");
        logo = (String) citiesDataStructure.get("logo");
        // Unboxing a missing status throws NullPointerException, which is turned into status 0
        // here.
        try {
            status = (Integer) citiesDataStructure.get("status");
        } catch (NullPointerException e) {
            status = 0;
        }
        ((City) city).setTitle(title);
        ((City) city).setUrl(url);
        ((City) city).setImage(image);
        ((City) city).setLogo(logo);
        ((City) city).setStatus(status);

    }

    @Override
    public Object saveInModelObject(HashMap<String, Object> citiesDataStructure) {

        cityDao = getSession().getCityDao();
        City city = new City();

        // The City is filled but not stored: generic fields come from the superclass first, then
        // the city-specific ones.
        super.saveGenericFieldsFromObjectDataStructureIntoGenericObjectModel(citiesDataStructure, city);
        saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(citiesDataStructure, city);

        return city;

    }

    @Override
    public void insertNewObjectInDatabase(ParseObject newParseObject) {

        // Must run first, because it fills objectId and the other fields that the new City and the
        // lookup below read.
        insertFieldsFromParseObjectIntoCityVariables(newParseObject);

        cityDao = getSession().getCityDao();
        City newCity = new City();

        insertCityVariablesIntoNewCityObject(newCity);

        // If a row already has this objectId, its primary key is reused so that update overwrites
        // that row instead of adding a duplicate. For example, a stored row with id 7 and objectId
        // "abc" has its columns replaced by the new values under id 7.
        City foundCityOnDatabase = cityObjectIdIsFoundOnTheDatabase(objectId);

        if (foundCityOnDatabase != null) {

            long foundCityPK = foundCityOnDatabase.getId();
            newCity.setId(foundCityPK);
            cityDao.update(newCity);

        } else {
            cityDao.insert(newCity);
        }

    }

    private void insertCityVariablesIntoNewCityObject(City newCity) {

        newCity.setObjectId(objectId);
        newCity.setUpdatedAt(updatedAt);
        newCity.setCreatedAt(createdAt);
        newCity.setTitle(title);
        newCity.setUrl(url);
        newCity.setImage(image);
        newCity.setLogo(logo);
        newCity.setStatus(status);

    }

    private City cityObjectIdIsFoundOnTheDatabase(String cityObjectId) {

        // limit(1) keeps only the first match. An empty result gives an empty list, so get(0)
        // throws IndexOutOfBoundsException, which is caught below.
        Query<City> queryCity = cityDao.queryBuilder().limit(1).where(CityDao.Properties.ObjectId.eq(cityObjectId)).build();
        City city = null;

        // no match leaves city as null
        try {
            city = queryCity.list().get(0);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e)
        {}

        return city;

    }

    private void insertFieldsFromParseObjectIntoCityVariables(ParseObject newParseObject) {

        objectId = newParseObject.getObjectId();
        updatedAt = newParseObject.getUpdatedAt();
        createdAt = newParseObject.getCreatedAt();
        title = newParseObject.getString("title");
        url = newParseObject.getString("url");
        // Where image or logo is stored as a ParseFile, its URL replaces the getString value.
        image = newParseObject.getString("image");
        logo = newParseObject.getString("logo");
        getFilesFieldsFromParseObject(newParseObject);
        status = newParseObject.getInt("status");

    }

    @Override
    public Object convertParseObjectIntoModelObjectToInsert(ParseObject parseObject) {

        // Unlike the insert path, image and logo come only from ParseFile fields here, so a
        // string-valued image or logo is left out.
        objectId = parseObject.getObjectId();
        createdAt = parseObject.getCreatedAt();
        updatedAt = parseObject.getUpdatedAt();
        title = parseObject.getString("title");
        status = parseObject.getInt("status");
        url = parseObject.getString("url");
        // When a file field is absent, image or logo stays null, not the previous city's URL.
        image = null;
        logo = null;
        getFilesFieldsFromParseObject(parseObject);

        City city = new City();
        setFieldsIntoCityObject(city);

        return city;

    }

    private void getFilesFieldsFromParseObject(Object parseObject) {

        ParseFile imageFile = ((ParseObject) parseObject).getParseFile("image");
        if (imageFile != null)
            image = imageFile.getUrl();

        ParseFile logoFile = ((ParseObject) parseObject).getParseFile("logo");
        if (logoFile != null)
            logo = logoFile.getUrl();

    }

    private void setFieldsIntoCityObject(City city) {

        city.setObjectId(objectId);

        // The superclass lookup by objectId decides the id: a hit copies the stored primary key,
        // and a miss leaves the id null.
        City foundCityInDb = (City) super.lookForObjectIdIntoModelDatabase(objectId, "City");

        if (foundCityInDb != null) {
            city.setId(foundCityInDb.getId());
        }

        city.setUpdatedAt(updatedAt);
        city.setCreatedAt(createdAt);
        city.setTitle(title);
        city.setStatus(status);
        city.setUrl(url);
        city.setImage(image);
        city.setLogo(logo);

    }

    /**
     * Cities are paired in no N-to-M relation here and are not converted by the method below; both
     * always return null.
     */
    @Override
    public Object createPairForNtoMRelation(ParseObject source, ParseObject target) {
        return null;
    }

    @Override
    public Object convertParseObjectIntoModelObject(ParseObject parseObject) {
        return null;
    }

}
