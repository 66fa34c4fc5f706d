/*
 * Builds Parse objects in memory, stores them through InitialSyncronization's insert path under a
 * model name, and reads the stored rows back through the wrapper classes. The @Before fixture
 * stores cities, languages, files, guides, stations and tours, then the join models, passing the
 * same objects again. Each test starts from that fixture. Some tests sync changed or partial
 * objects on top, or call a saver directly through its dictionary or insert methods.
 */
package com.velvovia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.velvovia.AppDriver;
import com.velvovia.model.saver.CitySaver;
import com.velvovia.model.saver.GuideSaver;
import com.velvovia.model.saver.StationSaver;
import com.velvovia.syncronization.InitialSyncronization;
import com.velvovia.wrapper.CityWrapper;
import com.velvovia.wrapper.FileWrapper;
import com.velvovia.wrapper.GuideWrapper;
import com.velvovia.wrapper.LanguageWrapper;
import com.velvovia.wrapper.StationWrapper;
import com.velvovia.wrapper.TourWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Parse objects stored the way the syncs store them (DatabaseSyncronization picks the saver by
 * class name, the join savers run on the same list), then read back through the wrappers.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelSaverTest {

	/**
	 * Kept as fields so that tests can change a fixture object and sync it again under the same
	 * objectId, as aSecondSaveReplacesTheRow does with hamburg and harbour.
	 */
	ParseObject hamburg, stuttgart, english, german, extra, interview, harbour, kunsthalle, nights;
	ParseObject landungsbruecken, elbphilharmonie, speicherstadt, highlights;

	/**
	 * keysAndValues alternates key and value, so parse("City", "cHH", "title", "Hamburg",
	 * "status", 2) puts two fields. An odd count throws ArrayIndexOutOfBoundsException, and a
	 * non-String key throws ClassCastException. With no pairs, the object carries only its class
	 * and id.
	 */
	static ParseObject parse(String className, String objectId, Object... keysAndValues) {
		ParseObject object = new ParseObject(className);
		object.setObjectId(objectId);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			object.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return object;
	}

	/** A file field as the server sends it, with its URL. */
	static ParseFile file(final String name) {
		return new ParseFile(name, new byte[0]) {
			@Override
			public String getUrl() {
				return "http://files.example/" + name;
			}
		};
	}

	/**
	 * The model string picks what is stored, so the same list can be passed once as "Guide" and
	 * again as "Guide_Language".
	 */
	static void sync(String model, ParseObject... objects) {
		new InitialSyncronization().insertDownloadedModelFromParseIntoDatabase(model, Arrays.asList(objects));
	}

	/**
	 * Reflection lets one helper read City, Guide, Station, Tour, File and Language rows alike.
	 * Each entity needs a public no-argument getTitle returning String. The list keeps the input
	 * order, so the assertions also check ordering.
	 */
	static List<String> titles(List<?> entities) throws Exception {
		List<String> titles = new ArrayList<String>();
		for (Object entity : entities) {
			titles.add((String) entity.getClass().getMethod("getTitle").invoke(entity));
		}
		return titles;
	}

	@Before
	public void syncCity() {
		// Hamburg has status 2 and Stuttgart 0. The filter tests expect only Hamburg, so these
		// values decide which cities count as published.
		hamburg = parse("City", "cHH", "title", "Hamburg", "status", 2);
		stuttgart = parse("City", "cS", "title", "Stuttgart", "status", 0);
		english = parse("Language", "lEN", "title", "English", "code", "EN");
		german = parse("Language", "lDE", "title", "Deutsch", "code", "DE");
		extra = parse("File", "fX", "title", "Extra", "file", "hh_extra", "type", 0);
		interview = parse("File", "fI", "title", "Interview", "file", "hh_interview", "type", 1);
		// Harbour is free and published. Kunsthalle is published but not free. Nights is free but
		// has status 0. The three values together exercise each filter branch.
		harbour = parse("Guide", "gH", "gid", "hamburgharbour", "title", "Hamburg Harbour", "free", 1, "status", 2,
				"isOutdoor", 1, "city", hamburg, "languages", Arrays.asList(english, german));
		kunsthalle = parse("Guide", "gK", "gid", "kunsthalle", "title", "Hamburger Kunsthalle", "free", 0, "status", 2,
				"city", hamburg, "languages", Arrays.asList(german));
		nights = parse("Guide", "gN", "gid", "hamburgnights", "title", "Hamburg Nights", "free", 1, "status", 0,
				"city", hamburg, "languages", Arrays.asList(german));
		ParseObject stuttgartGuide = parse("Guide", "gS", "gid", "stuttgart", "title", "Stuttgart", "free", 1, "status", 2,
				"city", stuttgart, "languages", Arrays.asList(german));
		landungsbruecken = parse("Station", "s1", "title", "Landungsbruecken", "sid", "1", "guide", harbour,
				"files", Arrays.asList(extra, interview));
		elbphilharmonie = parse("Station", "s2", "title", "Elbphilharmonie", "sid", "2", "guide", harbour);
		speicherstadt = parse("Station", "s10", "title", "Speicherstadt", "sid", "10", "guide", harbour);
		highlights = parse("Tour", "tH", "title", "Harbour highlights", "sorted", 1, "guide", harbour,
				"stations", Arrays.asList(speicherstadt, landungsbruecken, elbphilharmonie));

		// Every pointer target (city, language, file) is synced before the objects that point at
		// it. Each join model runs after both of its sides exist.
		sync("City", hamburg, stuttgart);
		sync("Language", english, german);
		sync("File", extra, interview);
		sync("Guide", harbour, kunsthalle, nights, stuttgartGuide);
		sync("Guide_Language", harbour, kunsthalle, nights, stuttgartGuide);
		sync("Station", landungsbruecken, elbphilharmonie, speicherstadt);
		sync("Station_File", landungsbruecken, elbphilharmonie, speicherstadt);
		sync("Tour", highlights);
		sync("Tour_Station", highlights);
	}

	@Test
	public void relationsComeBack() throws Exception {
		Guide guide = new GuideWrapper().getGuideFromObjectId("gH");
		assertEquals("Hamburg", guide.getCity().getTitle());
		assertEquals(1, (int) guide.getIsOutdoor());
		assertEquals(Arrays.asList("English", "Deutsch"), titles(new LanguageWrapper().getLanguagesFromGuide(guide)));
		// All three stations point at harbour, so the guide's station list holds three rows.
		assertEquals(3, guide.getGuideStations().size());
		assertEquals(Arrays.asList("Harbour highlights"), titles(guide.getGuideTours()));

		Tour tour = new TourWrapper().getTourFromObjectId("tH");
		// The tour lists Speicherstadt (sid "10") first, but the result is 1, 2, 10. The sort is
		// numeric, because as strings "10" would come before "2".
		assertEquals(Arrays.asList("Landungsbruecken", "Elbphilharmonie", "Speicherstadt"),
				titles(new StationWrapper().getStationsFromTourSortedBySid(tour)));

		StationWrapper stations = new StationWrapper();
		assertEquals(Arrays.asList("Extra", "Interview"),
				titles(new FileWrapper().getFilesFromStation(stations.getStationFromObjectId("s1"))));
		// Station s2 has no "files" key, so its file join yields an empty list rather than null.
		assertEquals(0, new FileWrapper().getFilesFromStation(stations.getStationFromObjectId("s2")).size());
	}

	@Test
	public void publishedAndFreeFiltersHold() throws Exception {
		CityWrapper cities = new CityWrapper();
		assertEquals(Arrays.asList("Hamburg"), titles(cities.getAllCitiesOrderedByTitle()));
		// Two free guides in Hamburg give the city once; Stuttgart's free guide is in an unpublished city.
		assertEquals(Arrays.asList("Hamburg"), titles(cities.getCitiesWithFreeGuides()));

		City city = cities.getCityObject("cHH");
		GuideWrapper guides = new GuideWrapper();
		// Nights (status 0) is dropped. Kunsthalle stays despite free 0, because this query
		// filters on status only.
		assertEquals(Arrays.asList("Hamburg Harbour", "Hamburger Kunsthalle"), titles(guides.getPublishedGuidesFromCity(city)));
		assertEquals(Arrays.asList("Hamburg Harbour"), titles(guides.getFreePublishedGuidesFromCity(city)));
	}

	@Test
	public void aSecondSaveReplacesTheRow() throws Exception {
		// An update sync brings the city and the guide again, changed on the server.
		hamburg.put("url", "http://hamburg.example");
		// The same objectId is synced again. The counts below stay at 2 cities and 4 guides, so
		// the row is replaced rather than added.
		sync("City", hamburg);
		// Harbour's status 0 takes it out of the published list. The next assertion then expects
		// only Kunsthalle.
		harbour.put("status", 0);
		sync("Guide", harbour);

		DaoSession session = AppDriver.app().getDaoSession();
		assertEquals(2, session.getCityDao().count());
		assertEquals("http://hamburg.example", new CityWrapper().getCityObject("cHH").getUrl());
		assertEquals(4, session.getGuideDao().count());
		City city = new CityWrapper().getCityObject("cHH");
		assertEquals(Arrays.asList("Hamburger Kunsthalle"), titles(new GuideWrapper().getPublishedGuidesFromCity(city)));
		// The replaced guide keeps its key, so its stations and city still point at it.
		assertEquals(3, new GuideWrapper().getStationsFromGuide("gH").size());
		assertEquals("Hamburg", new GuideWrapper().getGuideFromObjectId("gH").getCity().getTitle());
	}

	@Test
	public void aRecordTakesNoValueOfTheOneBefore() throws Exception {
		// Each second record lacks the files and the city pointer that the first one has.
		sync("City", parse("City", "cB", "title", "Berlin", "image", file("berlin.png"), "logo", file("berlin_logo.png")),
				parse("City", "cM", "title", "Munich"));
		sync("Guide", parse("Guide", "gB", "title", "Berlin", "logo", file("b.png"), "banner", file("b_banner.png"), "city", hamburg),
				parse("Guide", "gM", "title", "Munich"));

		// Munich is read back with null image and logo, so nothing from Berlin's record, saved in
		// the same batch just before it, leaks into it.
		City munich = new CityWrapper().getCityObject("cM");
		assertNull(munich.getImage());
		assertNull(munich.getLogo());
		Guide guide = new GuideWrapper().getGuideFromObjectId("gM");
		assertNull(guide.getLogo());
		assertNull(guide.getBanner());
		assertNull(guide.getCity());
	}

	@Test
	public void theDictionaryAndInsertPathsStoreTheWholeRecord() throws Exception {
		GuideSaver saver = new GuideSaver();
		HashMap<String, Object> dictionary = new HashMap<String, Object>();
		// The dictionary path fills a map from the Parse object and builds a Guide from it. The
		// type 2 surviving that round trip is the check.
		saver.saveSpecificDataFromObjectInDictionary(parse("Guide", "gZ", "title", "Zoo", "type", 2, "city", hamburg), dictionary);
		assertEquals(2, (int) ((Guide) saver.saveInModelObject(dictionary)).getType());

		// Two guides without a location pointer, the second also without a banner.
		ParseObject provider = parse("Provider", "p1"), term = parse("Term", "t1");
		// Provider and term carry only ids, enough for the saver to read a pointer.
		saver.insertNewObjectInDatabase(parse("Guide", "gZ", "title", "Zoo", "type", 2, "banner", file("zoo.png"),
				"city", hamburg, "provider", provider, "term", term));
		saver.insertNewObjectInDatabase(parse("Guide", "gY", "title", "Ship", "city", hamburg, "provider", provider, "term", term));
		GuideWrapper guides = new GuideWrapper();
		assertEquals(2, (int) guides.getGuideFromObjectId("gZ").getType());
		assertNull(guides.getGuideFromObjectId("gY").getBanner());

		new CitySaver().insertNewObjectInDatabase(parse("City", "cB", "title", "Berlin", "image", file("berlin.png")));
		assertEquals("http://files.example/berlin.png", new CityWrapper().getCityObject("cB").getImage());
	}

	@Test
	public void batchesWithoutAPointerOrAListAreStored() throws Exception {
		// The bare guide has no city and no languages list. It goes through both the guide sync
		// and the Guide_Language join next to harbour.
		ParseObject bare = parse("Guide", "gB", "title", "Bare");
		ParseObject bareTour = parse("Tour", "tB", "title", "Bare tour", "guide", harbour);
		sync("Guide", bare);
		sync("Guide_Language", harbour, bare);
		// A station with no guide pointer, stored once by sync and once by StationSaver's insert.
		sync("Station", parse("Station", "sB", "title", "Bare station", "sid", "3"));
		new StationSaver().insertNewObjectInDatabase(parse("Station", "sC", "title", "Other station", "sid", "4"));
		sync("Tour", bareTour);
		// bareTour has no "stations" list. Highlights keeps its three stations, as asserted below.
		sync("Tour_Station", highlights, bareTour);
		// A Vote batch also stores one row, counted at the end.
		sync("Vote", parse("Vote", "v1", "value", 5, "vid", "hamburgharbour", "guide", harbour));

		assertEquals(2, new LanguageWrapper().getLanguagesFromGuide(new GuideWrapper().getGuideFromObjectId("gH")).size());
		assertEquals("Bare station", new StationWrapper().getStationFromObjectId("sB").getTitle());
		assertEquals("Other station", new StationWrapper().getStationFromObjectId("sC").getTitle());
		assertEquals(3, new StationWrapper().getStationsFromTourSortedBySid(new TourWrapper().getTourFromObjectId("tH")).size());
		assertEquals(1, AppDriver.app().getDaoSession().getVoteDao().count());
	}

}
