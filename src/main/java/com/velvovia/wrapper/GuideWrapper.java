package com.velvovia.wrapper;

import com.velvovia.model.City;
import com.velvovia.model.Guide;
import com.velvovia.model.GuideDao;
import com.velvovia.model.Station;
import com.velvovia.model.Tour;
import com.velvovia.model.util.StationUtils;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * GuideWrapper contains methods to retrieve and analyze guides It is a part of
 * Yopegu Wrapper
 * 
 */
public class GuideWrapper extends YopeguWrapper {

	GuideDao guideDao;
	Query<Guide> queryGuide;

	/**
	 * Guide status. It determines if the User has access to this guide guide
	 * can be published: Developers and Users can see it. unpublished:
	 * Developers can see it. developer: Developers can see it to make tests If
	 * conditions in these methods will be changed, than status must be changed
	 * in the server too.
	 */
	int GUIDE_UNPUBLISHED = 0;
	int GUIDE_DEVELOPER = 1;
	int GUIDE_PUBLISHED = 2;

	int FIRST_POSITION_OF_LIST = 0;

	public GuideWrapper() {
		guideDao = getSession().getGuideDao();
	}

	/**
	 * Get all guides stored in sqlite table
	 * 
	 * @return
	 */
	public List<Guide> getAllGuides() {
		return guideDao.loadAll();
	}

	/**
	 * Get all published guides from a city, ordered by title ASC
	 * 
	 * @param city
	 * @return List of guides from a city
	 */
	public List<Guide> getPublishedGuidesFromCity(City city) {
		String cityName = city.getTitle();
		// Status is concatenated into the SQL, while the city title is bound, and the result is
		// ordered by guide title ascending.
		queryGuide = guideDao.queryRawCreate(" , city C WHERE T.CITY_ID=C._ID AND C.TITLE=?"
				+ " AND T.STATUS="
				+ GUIDE_PUBLISHED
				+ " ORDER BY T.TITLE ASC", String.valueOf(cityName));
		return queryGuide.list();
	}
	
	/**
	 * Get all the free published guides from a city
	 * 
	 * @param city
	 * @return List of guides from a city
	 */
	public List<Guide> getFreePublishedGuidesFromCity(City city) {
		String cityName = city.getTitle();
		// No ORDER BY here, so the free guides come back in database order, unlike
		// getPublishedGuidesFromCity.
		queryGuide = guideDao.queryRawCreate(" , city C WHERE T.CITY_ID=C._ID AND C.TITLE=?"
				+ " AND T.FREE=1 AND T.STATUS=" + GUIDE_PUBLISHED, String.valueOf(cityName));
		return queryGuide.list();
	}

	/**
	 * @param guideObjectId
	 *            Guide parse ID
	 * @return Guide instance
	 */
	public Guide getGuideFromObjectId(String guideObjectId) {
		queryGuide = guideDao.queryBuilder().limit(1)
				.where(GuideDao.Properties.ObjectId.eq(guideObjectId)).build();
		// Throws IndexOutOfBoundsException when no guide has this object id.
		return queryGuide.list().get(FIRST_POSITION_OF_LIST);
	}

	/**
	 * @param guideName
	 *            Guide name or title
	 * @return Guide instance
	 */
	public Guide getGuideFromTitle(String guideName) {
		queryGuide = guideDao.queryBuilder().limit(1)
				.where(GuideDao.Properties.Title.eq(guideName)).build();
		return queryGuide.list().get(FIRST_POSITION_OF_LIST);
	}

	/**
	 * @return the number of guides stored in the sqlite table
	 */
	public long containGuides() {
		// Counts by loading every guide row into memory; the result is the count, not a yes/no
		// answer.
		return guideDao.loadAll().size();
	}

	public List<Station> getStationsFromGuide(String guideObjectId) {
		queryGuide = guideDao.queryBuilder().limit(1)
				.where(GuideDao.Properties.ObjectId.eq(guideObjectId)).build();
		// Throws IndexOutOfBoundsException when the guide is missing.
		return queryGuide.list().get(FIRST_POSITION_OF_LIST).getGuideStations();
	}

	/**
	 * 
	 * @param guides
	 * @return List<string> with names of all guides.
	 */
	public List<String> getGuideNames(List<Guide> guides) {
		List<String> guideNames = new ArrayList<String>();

		for (Guide guide : guides) {
			guideNames.add(guide.getTitle());
		}

		// Order them alphabetically
		Collections.sort(guideNames);
		return guideNames;
	}

	public List<Tour> getToursFromGuide(String guideName) {
		queryGuide = guideDao.queryBuilder().limit(1)
				.where(GuideDao.Properties.Title.eq(guideName)).build();
		// Guides are found by exact title; a missing guide throws IndexOutOfBoundsException.
		return queryGuide.list().get(FIRST_POSITION_OF_LIST).getGuideTours();
	}

	/**
	 * Get guides alphabetically
	 * 
	 * @param guides
	 * @return
	 */
	public List<Guide> sortGuidesAlphabetically(List<Guide> guides) {
		// Sorts the given list in place and returns that same list. The compare is case-sensitive,
		// so "Zoo" comes before "abbey".
		if (guides.size() > 0) {
			Collections.sort(guides, new Comparator<Guide>() {
				@Override
				public int compare(final Guide guide1, final Guide guide2) {
					return guide1.getTitle().compareTo(guide2.getTitle());
				}
			});
			return guides;
		} else {
			return guides;
		}
	}

	/**
	 * Every guide should contain stations or tours. If it does not contain
	 * any, the guide can not be proceeded.
	 * 
	 * @param guidesFromCity
	 * @return
	 */
	public boolean doesEveryGuideContainStationsAndTours(
			List<Guide> guidesFromCity) {
		// Each guide needs stations or tours, not both; an empty list returns true.
		for (Guide guide : guidesFromCity) {
			if (!(guide.getGuideStations().size() > 0 || guide.getGuideTours()
					.size() > 0)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Return true if the data of every station of the guide is in the device
	 * @param guide
	 * @return
	 */
	public boolean isGuideDataInDevice(Guide guide){
		// Starts true, so a guide with no stations counts as being on the device.
		boolean guideDataIsInDevice = true;
		List<Station> stations = guide.getGuideStations();
		// Every station is checked, even after one is found missing.
		for (Station station: stations){
			boolean stationExistInSD = StationUtils.stationIsInDevice(station);
			if (!stationExistInSD)
				guideDataIsInDevice = false;
		}
		
		return guideDataIsInDevice;
		
	}
	
}
