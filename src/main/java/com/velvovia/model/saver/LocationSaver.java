/*
 * Maps Parse objects holding a title, a lid, a "location" geo point and a "city" pointer onto
 * Location entities, whose city is another stored Location found by objectId.
 * saveSpecificDataFromObjectInDictionary fills a map that saveInModelObject later turns into an
 * unsaved entity. insertNewObjectInDatabase writes one object at once as an update or an insert.
 * convertParseObjectIntoModelObjectToInsert prepares entities for the base class's batch
 * saveInDatabase. The instance fields, with the inherited objectId and dates, are scratch values
 * that every call overwrites, so each holds only what the last call set.
 */
package com.velvovia.model.saver;

import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.velvovia.model.Location;
import com.velvovia.model.LocationDao;

import de.greenrobot.dao.query.Query;

import java.util.HashMap;
import java.util.List;

public class LocationSaver extends ModelSaver {
	
	String title;
	Double latitude;
	Double longitude;
	String lid;
	LocationDao locationDao;
	List<Location> cities;
	int status;
	

	@Override
	public void saveSpecificDataFromObjectInDictionary(
			Object object, HashMap<String, Object> locationsDataStructure) {
		// The title and lid locals shadow the fields of the same name; only latitude and longitude
		// are written to the fields.
		String title = ((ParseObject) object).getString("title");
		String lid = ((ParseObject) object).getString("lid");
		ParseGeoPoint geoPoint = ((ParseObject) object).getParseGeoPoint("location");
		latitude = geoPoint.getLatitude();
		longitude = geoPoint.getLongitude();
		// This adds "cityId", but not the objectId and date keys that saveInModelObject later
		// reads from the same map, so those come out null unless another step puts them in.
		setRelationWithLocationFromObjectIntoDictionary(object, locationsDataStructure);
		
		
		locationsDataStructure.put("title", title);
		locationsDataStructure.put("lid", lid);
		locationsDataStructure.put("latitude", latitude);
		locationsDataStructure.put("longitude", longitude);

	}

	@Override
	public Object saveInModelObject(HashMap<String, Object> locationDictionary) {
		locationDao = getSession().getLocationDao();
		Location location = new Location();
		
		super.saveGenericFieldsFromObjectDataStructureIntoGenericObjectModel(locationDictionary, location); 
		
		saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(locationDictionary, location);
		
		// Only the class of this empty Location matters: it makes the base class call setLocation
		// with the stored Location whose OBJECT_ID equals cityId, leaving the entity unlinked when
		// cityId is null or no such row exists.
		Location city = new Location();
		String cityId = (String) locationDictionary.get("cityId");
		
		super.saveOneToNRelationBetweenModelsIntoDatabase(location, city, cityId);
		
		// Returned without being written to the database.
		return location;
	}

	@Override
	public void saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(
			HashMap<String, Object> locationsDataStructure, Object location) {

		title = (String) locationsDataStructure.get("title");
		lid = (String) locationsDataStructure.get("lid");
		latitude = (Double) locationsDataStructure.get("latitude");
		longitude = (Double) locationsDataStructure.get("longitude");

		((Location) location).setTitle(title);
		((Location) location).setLid(lid);
		((Location) location).setLatitude(latitude);
		((Location) location).setLongitude(longitude);

	}
	private void setRelationWithLocationFromObjectIntoDictionary(Object object,
			HashMap<String, Object> locationsDataStructure) {
		String cityObjectId = ((ParseObject) object).getParseObject(
				"city").getObjectId();
		locationsDataStructure.put("cityId", cityObjectId);

	}

	@Override
	public void insertNewObjectInDatabase(ParseObject newParseObject) {

		// Must run first: the lookup below reads objectId from the fields and queries through
		// locationDao, which is set on the next line.
		insertFieldsFromParseObjectIntoLocationVariables(newParseObject);
		
		locationDao = getSession().getLocationDao();
		Location newLocation = new Location();
		insertLocationVariablesIntoNewLocationObject(newLocation);
		insertLocationRelationsFromParseObjectIntoNewLocationObject(newParseObject, newLocation);
		Location foundLocationOnDatabase = locationObjectIdIsFoundOnTheDatabase(objectId);
		// Reusing the stored primary key turns the write into an update, e.g. a stored row with id
		// 7 and the same objectId is overwritten instead of a second row being added.
		if (foundLocationOnDatabase != null){
			long foundLocationPK = foundLocationOnDatabase.getId();
			newLocation.setId(foundLocationPK);
			locationDao.update(newLocation);
		} else{
			locationDao.insert(newLocation);
		}
		
		
		
	}
		
	private void insertFieldsFromParseObjectIntoLocationVariables(
			ParseObject newParseObject) {
		objectId = newParseObject.getObjectId();
		updatedAt = newParseObject.getUpdatedAt();
		createdAt = newParseObject.getCreatedAt();
		title = newParseObject.getString("title");
		lid = newParseObject.getString("lid");
		ParseGeoPoint geoPoint = newParseObject.getParseGeoPoint("location");
		latitude = geoPoint.getLatitude();
		longitude = geoPoint.getLongitude();
		
	}

	/**
	 * Returns null when no row has this objectId, because get(0) on the empty result throws and
	 * the exception is caught.
	 */
	private Location locationObjectIdIsFoundOnTheDatabase(String locationObjectId) {
		
		Query<Location> queryLocation = locationDao.queryBuilder().limit(1)
				.where(LocationDao.Properties.ObjectId.eq(locationObjectId))
				.build();
		Location location = null;
		try {
			location = queryLocation.list().get(0);
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			// location not found by first time
		}

		return location;
	}

	private void insertLocationRelationsFromParseObjectIntoNewLocationObject(
			ParseObject newParseObject, Location newLocation) {
		Location city = new Location();
		String cityId = newParseObject.getParseObject("city").getObjectId();
		super.saveOneToNRelationBetweenModelsIntoDatabase(newLocation, city, cityId);
		
	}

	private void insertLocationVariablesIntoNewLocationObject(
			Location newLocation) {
		// Copies the scratch fields, so insertFieldsFromParseObjectIntoLocationVariables must have
		// run for the same object just before.
		newLocation.setObjectId(objectId);
		newLocation.setUpdatedAt(updatedAt);
		newLocation.setCreatedAt(createdAt);		
		newLocation.setTitle(title);
		newLocation.setLid(lid);
		newLocation.setLatitude(latitude);
		newLocation.setLongitude(longitude);
		
	}
	/**
	 * Builds one entity for the base class's insertOrReplaceInTx batch and writes nothing itself.
	 */
	@Override
	public Object convertParseObjectIntoModelObjectToInsert(ParseObject parseObject) {
		objectId = parseObject.getObjectId();
		createdAt = parseObject.getCreatedAt();
		updatedAt = parseObject.getUpdatedAt();
		
		title = parseObject.getString("title");
		lid = parseObject.getString("lid");
    	Location location = new Location();
		location.setObjectId(objectId);
		location.setUpdatedAt(updatedAt);
		location.setCreatedAt(createdAt);
		location.setTitle(title);
		location.setLid(lid);
		// The id of a stored row with the same objectId makes the write replace that row.
		Location foundLocationInDb = (Location) super.lookForObjectIdIntoModelDatabase(objectId, "Location");
		if (foundLocationInDb != null) {
			location.setId(foundLocationInDb.getId());
		}
		// A NullPointerException from the geo point read is caught: the entity keeps unset
		// coordinates and conversion continues, while the latitude and longitude fields keep the
		// previous call's values.
		try{
			ParseGeoPoint geoPoint = parseObject.getParseGeoPoint("location");
			latitude = geoPoint.getLatitude();
			longitude = geoPoint.getLongitude();
			location.setLatitude(latitude);
			location.setLongitude(longitude);
		} catch (NullPointerException npe){
			//latitud or longitude not found
		}
		Location city = new Location();
		String cityObjectId = parseObject.getParseObject("city").getObjectId();
		saveOneToNRelationBetweenModelsIntoDatabase(location, city, cityObjectId);
		return location;
	}
	@Override
	public Object convertParseObjectIntoModelObject(ParseObject parseObject) {
		
		return null;
	}

	@Override
	public Object createPairForNtoMRelation(ParseObject source,
			ParseObject target) {
		return null;
	}

}
