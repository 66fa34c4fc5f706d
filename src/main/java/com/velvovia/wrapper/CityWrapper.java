package com.velvovia.wrapper;

import com.parse.ParseObject;
import com.velvovia.model.City;
import com.velvovia.model.CityDao;
import com.velvovia.model.Guide;
import com.velvovia.util.StringUtil;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * City wrapper contains methods to retrieve and analyze cities
 * It is a part of Yopegu Wrapper
 * 
 */
public class CityWrapper extends YopeguWrapper {

	CityDao cityDao;

	/**
	 * Cities status. It determines if the User has access to this city data
	 * city can be published: Developers and Users can see it. unpublished:
	 * Developers can see it. developer: Developers can see it to make tests If
	 * conditions in these methods will be changed, than status must be changed
	 * in the server too.
	 */
	int CITY_UNPUBLISHED = 0;
	/**
	 * These values are put straight into the SQL text and must match the status numbers the server
	 * stores.
	 */
	int CITY_DEVELOPER = 1;
	int CITY_PUBLISHED = 2;
	Query<City> queryCity;

	public CityWrapper() {
		cityDao = getSession().getCityDao();
	}

	/**
	 * Get all cities stored in sqlite table
	 * 
	 * @return
	 */
	public List<City> getCities() {
		return cityDao.loadAll();
	}

	/**
	 * Get city by the ObjectId ("PARSE" city id)
	 * 
	 * @param cityObjectId
	 * @return
	 */
	public City getCityObject(String cityObjectId) {
		// Throws IndexOutOfBoundsException when no city has this object id; only
		// getCityObjectFromTitle turns an empty result into null.
		return cityDao.queryBuilder().limit(1)
				.where(CityDao.Properties.ObjectId.eq(cityObjectId)).build().listLazy()
				.get(0);
	}

	/**
	 * The user will write the city name that does not have diacritics.
	 * We need to compare with a normalized table field
	 * 
	 * @param cityName
	 * @return the found city or null if there is none
	 */
	public City getCityObjectFromTitle(String cityName){
		// The title is normalized first, so input without diacritics matches the normalized Title
		// column.
		String cityNameNormalized = StringUtil.normalizeString(cityName);
		City foundCity = null;
		try{
		foundCity = cityDao.queryBuilder().limit(1)
				.where(CityDao.Properties.Title.eq(cityNameNormalized)).build().listLazy()
				.get(0);
		}catch(IndexOutOfBoundsException exception){
			// No city with this title
		} 		
		return foundCity;
	}

	/**
	 * Get all published cities ordered by title ASC
	 * 
	 * @return
	 */
	public List<City> getAllCitiesOrderedByTitle() {
		// greenDAO puts "SELECT ... FROM city T" in front of this raw text, so columns are
		// qualified with the alias T.
		return cityDao.queryRawCreate(
				" WHERE STATUS=" + CITY_PUBLISHED + " ORDER BY T.TITLE").list();
	}

	/**
	 * Get all published cities except the given one, ordered by title ASC
	 * 
	 * @return
	 */
	public List<City> getAllCitiesOrderedByTitleExceptTheGiven(City city) {
		// The object id is a bound parameter, not concatenated, so its text cannot change the SQL.
		return cityDao.queryRawCreate(
				" WHERE STATUS=" + CITY_PUBLISHED + " AND OBJECT_ID<>?"
						+ " ORDER BY T.TITLE", String.valueOf(city.getObjectId())).list();
	}

	/**
	 * Get all guides from a city by the city name
	 * 
	 * @param cityName
	 * @return List of guides from a city
	 */
	public List<Guide> getGuidesFromCity(String cityName) {
		// The name is compared as given, without normalizing, and a missing city throws
		// IndexOutOfBoundsException.
		City foundCity = cityDao.queryBuilder().limit(1)
				.where(CityDao.Properties.Title.eq(cityName)).list().get(0);

		return foundCity.getCityGuides();
	}

	/**
	 * @return the first city of all cities ordered by title ASC
	 */
	public City getFirstCityWithAlphabeticalOrder() {
		// No status filter here, so unpublished and developer cities also count; an empty table
		// throws IndexOutOfBoundsException.
		queryCity = cityDao.queryRawCreate(" ORDER BY T.TITLE ASC");
		return queryCity.list().get(0);
	}

	/**
	 * 
	 * @param cities
	 * @return List<string> with names of all cities.
	 */
	public List<String> getCityNames(List<City> cities) {
		List<String> cityNames = new ArrayList<String>();

		for (City city : cities) {
			cityNames.add(city.getTitle());
		}

		// Order them alphabetically
		Collections.sort(cityNames);
		return cityNames;
	}

	/**
	 * This method get the city information that is inside the guide of a city.
	 * 
	 * @return City
	 */
	public static City getCityFromGuideFromParse(ParseObject guideFromParse) {
		// Only the title is copied into a new City that is not stored in the database.
		City city = new City();
		city.setTitle(((ParseObject) guideFromParse.get("city")).getString("title"));
		return city;
	}

	/**
	 * Get the published cities that have at least one free guide
	 * 
	 * @return
	 */
	public List<City> getCitiesWithFreeGuides() {
		// GROUP BY T._ID makes a city with several free guides appear once rather than once per
		// guide.
		queryCity = cityDao
				.queryRawCreate(" , guide G  WHERE T._ID=G.CITY_ID AND T.STATUS="
						+ CITY_PUBLISHED
						+ " AND G.FREE=1 GROUP BY T._ID");

		return queryCity.list();
	}

	/**
	 * Check whether the city with the given title has at least one guide
	 * 
	 * @return
	 */
	public boolean containGuides(String currentSelectedCity) {
		queryCity = cityDao
				.queryRawCreate(" , guide G  WHERE T._ID=G.CITY_ID AND T.TITLE=?"
						+ " GROUP BY T._ID", String.valueOf(currentSelectedCity));

		// True when the join gives at least one row, that is when some guide points to a city with
		// this exact title.
		return queryCity.list().size() > 0;
	}
}
