/*
 * Checks the app's start path and the syncs behind it by launching YopeguStartSyncronization
 * through AppDriver. Results are read from three places: the guide list on screen, the tables of
 * the app's DAO session, and the services and broadcasts Robolectric recorded. Helpers turn the
 * screen's list adapter into guides or titles, look guides up by gid, and count the models of the
 * initial sync. Going offline means giving the shadow ConnectivityManager a disconnected wifi
 * network. Some tests start a second AppDriver, in the same session or after endSession, so the
 * database written by the first start is still there for it.
 */
package com.velvovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.velvovia.AppDriver;
import com.velvovia.R;
import com.velvovia.adapter.GuideListAdapter;
import com.velvovia.application.TestVelvoVia;
import com.velvovia.application.VelvoVia;
import com.velvovia.googleanalytics.GoogleAnalyticsProperties;
import com.velvovia.model.City;
import com.velvovia.model.DaoSession;
import com.velvovia.model.Guide;
import com.velvovia.model.Station;
import com.velvovia.model.StationDao;
import com.velvovia.model.Tour;
import com.velvovia.model.TourDao;
import com.velvovia.syncronization.GuideSyncronization;
import com.velvovia.syncronization.InitialSyncronization;
import com.velvovia.syncronization.LocationSyncronization;
import com.velvovia.syncronization.StationSyncronization;
import com.velvovia.syncronization.TourSyncronization;
import com.velvovia.syncronization.service.BigSyncronizationService;
import com.velvovia.syncronization.service.InitialSyncronizationService;
import com.velvovia.wrapper.TourWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The start: from the launcher on an empty database to the guides of the located city, and the
 * branches it rests on (offline, data present, another city chosen in the action bar).
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndSyncTest {

	final AppDriver driver = new AppDriver();

	/**
	 * The app's own DAO session, shared by every driver in a test, so rows stored on one start are
	 * seen by the next.
	 */
	static DaoSession db() {
		return AppDriver.app().getDaoSession();
	}

	static List<Guide> shown(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.guidesFromCityList);
		List<Guide> guides = new ArrayList<Guide>();
		// The loop tests the adapter on every pass, so a list not yet filled gives an empty result
		// instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			guides.add((Guide) list.getAdapter().getItem(i));
		}
		return guides;
	}

	static List<String> titles(Activity screen) {
		List<String> titles = new ArrayList<String>();
		for (Guide guide : shown(screen)) {
			titles.add(guide.getTitle());
		}
		return titles;
	}

	static Guide guide(String gid) {
		// Scans every stored guide and returns the first with this gid, or null, which the Munich
		// check relies on.
		for (Guide guide : db().getGuideDao().loadAll()) {
			if (gid.equals(guide.getGid())) {
				return guide;
			}
		}
		return null;
	}

	/** Cities, providers, terms, languages and files stored: the models of the initial sync. */
	static List<Long> initialModelsStored() {
		// The counts come in a fixed order, so a 0 in the list tells which model of the initial
		// sync was not stored.
		return Arrays.asList(db().getCityDao().count(), db().getProviderDao().count(), db().getTermDao().count(),
				db().getLanguageDao().count(), db().getFileDao().count());
	}

	static String lastScreenName() {
		List<Map<String, String>> hits = VelvoVia.getGoogleAnalyticsTracker().getSentHits();
		// "&cd" is the screen-name field of the last hit sent to the analytics tracker.
		return hits.get(hits.size() - 1).get("&cd");
	}

	@Test
	public void firstStartSyncsTheLocatedCityAndShowsItsPublishedGuides() throws Exception {
		// With no recorded purchases, the paid guide must come out of the sync as not bought.
		IabHelper.clearPurchasesForTest();
		GuidesFromCity_ screen = driver.startToGuides();

		assertEquals(Arrays.asList("Hamburg Harbour", "Hamburger Kunsthalle", "Tierpark Hagenbeck"), titles(screen));
		String shown = AppDriver.screen(screen);
		// Each row's fields are joined with " | " by AppDriver.screen, down to the price, or FREE
		// for a free guide.
		assertTrue(shown, shown.contains("Hamburger Kunsthalle | 3 | 1 h 0 min | 0.77 km | 2,99 €"));
		assertTrue(shown, shown.contains("Hamburg Harbour | 4 | 1 h 30 min | 0.82 km | FREE"));
		assertEquals("Hamburg", AppDriver.app().getCurrentSelectedCity().getTitle());
		// Hamburg must be the selected first entry of the two cities in the action bar.
		assertEquals(0, screen.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals(2, screen.getSupportActionBar().getNavigationItemCount());
		// Hamburg's guides (with the unpublished one), stations, tours and join rows; nothing of Munich.
		assertEquals(4, db().getGuideDao().count());
		assertEquals(10, db().getStationDao().count());
		assertEquals(4, db().getTourDao().count());
		assertEquals(13, db().getTour_StationDao().count());
		assertEquals(6, db().getStation_FileDao().count());
		assertEquals(6, db().getGuide_LanguageDao().count());
		assertNull(guide("municholdtown"));
		// The free guides are stored as purchased, while the paid one is not and keeps its price
		// string.
		assertTrue(guide("hamburgharbour").getPurchased());
		assertTrue(guide("hagenbeck").getPurchased());
		assertFalse(Boolean.TRUE.equals(guide("kunsthalle").getPurchased()));
		assertEquals("2,99 €", guide("kunsthalle").getPrice());
		assertTrue(AppDriver.app().getYopeguSharedPreferences().isCitySyncronizedForTheFirstTime(
				AppDriver.app().getCurrentSelectedCity()));
		assertTrue(AppDriver.app().isInitialSyncDoneInSession());
		// The initial sync service runs first and the big sync second, and nothing else runs.
		assertEquals(Arrays.<Class<?>> asList(InitialSyncronizationService.class, BigSyncronizationService.class), driver.servicesRun);
		assertEquals(GoogleAnalyticsProperties.screenNameGuidesTable, lastScreenName());
	}

	/** An outdoor guide with no stations yet, and a ship guide drawn into a row that showed a distance. */
	@Test
	public void eachGuideRowShowsOnlyItsOwnDistance() throws Exception {
		GuidesFromCity_ screen = driver.startToGuides();
		ListView list = (ListView) screen.findViewById(R.id.guidesFromCityList);
		Guide ship = guide("hagenbeck");
		ship.setType(4);
		// The adapter is built straight over three guides, so rows can be drawn in a chosen order
		// and reused.
		GuideListAdapter adapter = new GuideListAdapter(screen, Arrays.asList(guide("hamburgharbour"), guide("hamburgnights"), ship));

		assertEquals("2.24 km", distance(adapter.getView(1, null, list)));
		View row = adapter.getView(0, null, list);
		assertEquals("0.82 km", distance(row));
		// Row 0's view is reused for the ship guide, so its distance must be hidden or blank and
		// not keep 0.82 km.
		assertEquals("", distance(adapter.getView(2, row, list)));
	}

	static String distance(View row) {
		TextView distance = (TextView) row.findViewById(R.id.distance_from_device);
		// A hidden distance view counts as "", whatever text it still holds.
		return distance.getVisibility() == View.VISIBLE ? distance.getText().toString() : "";
	}

	@Test
	public void theInitialSyncReportsItsEndOnlyWhenEveryModelIsStored() throws Exception {
		driver.launch(YopeguStartSyncronization.class);
		// The service on its own worker thread, as Android runs it.
		Intent sync = shadowOf(AppDriver.app()).getNextStartedService();
		// onStartCommand passes the intent to the service's own worker thread, so its work runs
		// off the main looper, as on a device.
		Robolectric.buildIntentService(InitialSyncronizationService.class, sync).create().get().onStartCommand(sync, 0, 1);
		// The downloads' results one main-looper task at a time, until the end is broadcast.
		ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
		// Polls for at most 30 s, running one main-looper task at a time and sleeping 5 ms when
		// the looper is idle, so the worker can post more results.
		long timeout = System.currentTimeMillis() + 30000;
		while (!sent(YopeguStartSyncronization.INITIAL_SYNC_END) && System.currentTimeMillis() < timeout) {
			if (mainLooper.isIdle()) {
				Thread.sleep(5);
			} else {
				mainLooper.runOneTask();
			}
		}
		assertTrue(sent(YopeguStartSyncronization.INITIAL_SYNC_END));
		// Every model's table must already be filled when the end is broadcast; a 0 names the
		// table that was still empty.
		assertFalse(initialModelsStored().toString(), initialModelsStored().contains(0L));
	}

	@Test
	public void aSyncStepWhoseQueryFailsStillEnds() throws Exception {
		// Each listener appends its step's name, so the list records which steps reported their
		// end, and in which order.
		final List<String> ended = new ArrayList<String>();
		LocationSyncronization locations = new LocationSyncronization(new City());
		locations.setListener(new LocationSyncronization.OnLocationSyncCompleted() {
			public void onLocationSyncCompleted(City city) {
				ended.add("Location");
			}
		});
		InitialSyncronization initial = new InitialSyncronization(false);
		initial.registerClass("City");
		initial.setListener(new InitialSyncronization.OnInitialSyncCompleted() {
			public void onInitialSyncCompleted() {
				ended.add("City");
			}
		});
		GuideSyncronization guides = new GuideSyncronization(new City());
		guides.setListener(new GuideSyncronization.OnGuideSyncCompleted() {
			public void onGuideSyncCompleted(City city) {
				ended.add("Guide");
			}
		});
		StationSyncronization stations = new StationSyncronization(new City());
		stations.setListener(new StationSyncronization.OnStationSyncCompleted() {
			public void onStationSyncCompleted(City city) {
				ended.add("Station");
			}
		});
		TourSyncronization tours = new TourSyncronization(new City());
		tours.setListener(new TourSyncronization.OnTourSyncCompleted() {
			public void onTourSyncCompleted(City city) {
				ended.add("Tour");
			}
		});
		// The downloaders hand on a null list when their query fails, e.g. with the network gone.
		locations.onParseDownloadCompleted("Location", null);
		initial.onParseDownloadCompleted("City", null);
		guides.onParseDownloadCompleted("Guide", null);
		stations.onParseDownloadCompleted("Station", null);
		tours.onParseDownloadCompleted("Tour", null);
		// No stepping happens between the calls and this check, so every step must report its end
		// at once on a null list, in the order of the calls.
		assertEquals(Arrays.asList("Location", "City", "Guide", "Station", "Tour"), ended);
	}

	@Test
	public void theStartGoesOnWhenTheSyncEndsWhileTheUserIsAway() throws Exception {
		driver.launch(YopeguStartSyncronization.class);
		// The dialog shown by the start screen on launch, which must close by itself later.
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// The first controller is the start screen; pausing and stopping it is the user leaving
		// the app while the sync runs.
		driver.controllers.get(0).pause().stop();
		// The start must still reach the guide list and dismiss the dialog, with no resume of the
		// start screen.
		assertTrue(driver.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return driver.current() instanceof GuidesFromCity_ && !dialog.isShowing();
			}
		}, 60000));
		assertEquals(Arrays.<Class<?>> asList(InitialSyncronizationService.class, BigSyncronizationService.class), driver.servicesRun);
	}

	static boolean sent(String action) {
		// Scans every broadcast sent so far and matches only on the action.
		for (Intent intent : shadowOf(AppDriver.app()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	static ConnectivityManager connectivityManager() {
		return (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	static void goOffline() {
		// Offline here is an active wifi network in the DISCONNECTED state, not the absence of a
		// network.
		shadowOf(connectivityManager()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void firstStartOfflineAsksForTheInternetAndCloses() throws Exception {
		goOffline();
		Activity start = driver.launch(YopeguStartSyncronization.class);
		driver.step();

		assertEquals(AppDriver.app().getString(R.string.yopegu_needs_internet_to_work), ShadowToast.getTextOfLatestToast());
		assertTrue(start.isFinishing());
		// The start screen finishes without opening another, so no activity is current.
		assertNull(driver.current());
		// No service runs and no city is stored, so nothing of a sync begins offline.
		assertTrue(driver.servicesRun.isEmpty());
		assertEquals(0, db().getCityDao().count());
	}

	@Test
	public void startWithDataPresentGoesStraightToTheGuides() throws Exception {
		driver.startToGuides();
		// closeAll finishes the activities but leaves the application and its session flags alone,
		// so the next launch is in the same session.
		driver.closeAll();

		// Again in the same session: no sync at all.
		AppDriver again = new AppDriver();
		// Counted before the second launch, to show later that it opens no sync dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		again.launch(YopeguStartSyncronization.class);
		again.step();
		assertTrue(again.current() instanceof GuidesFromCity_);
		assertEquals(3, titles(again.current()).size());
		// The second step leaves time for any service to be started; none may be.
		again.step();
		assertTrue(again.servicesRun.isEmpty());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		again.closeAll();

		// A new session: the guides at once, with the background updates only (no dialog, no new rows).
		AppDriver newSession = startNewSession();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(4, db().getGuideDao().count());
		assertEquals(10, db().getStationDao().count());
		assertEquals(13, db().getTour_StationDao().count());
		assertEquals(6, db().getStation_FileDao().count());
		// The file count after the background update is checked here, while the initial-sync test
		// above checks only that it is not 0.
		assertEquals(7, db().getFileDao().count());
		assertEquals(3, titles(newSession.current()).size());
	}

	/** The app's process ends and it starts again: the guides at once, then the background updates. */
	static AppDriver startNewSession() throws Exception {
		((TestVelvoVia) AppDriver.app()).endSession();
		AppDriver newSession = new AppDriver();
		newSession.launch(YopeguStartSyncronization.class);
		newSession.step();
		assertTrue(newSession.current() instanceof GuidesFromCity_);
		assertEquals(3, titles(newSession.current()).size());
		// In a new session the guides show at once, and then both the initial sync and the current
		// city's sync must finish in the background.
		assertTrue(newSession.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppDriver.app().isInitialSyncDoneInSession()
						&& AppDriver.app().isCitySyncronizedInSession(AppDriver.app().getCurrentSelectedCity());
			}
		}, 60000));
		return newSession;
	}

	@Test
	public void anUpdateReplacesTheChangedRowsAndTheirPairs() throws Exception {
		driver.startToGuides();
		driver.closeAll();
		// The server's station, tour and guide are looked up through the REST helpers of
		// UserLoginTest.
		String station = UserLoginTest.find("classes/Station", "title", "Elbphilharmonie").getString("objectId");
		JSONObject tour = UserLoginTest.find("classes/Tour", "title", "Highlights");
		String guide = UserLoginTest.find("classes/Guide", "gid", "kunsthalle").getString("objectId");
		JSONArray stations = tour.getJSONArray("stations");
		// The finally block puts the server's values back even when startNewSession fails, because
		// the other tests expect the seeded title, stations and time of 60.
		try {
			// On the server: a station's title, a tour's stations (its last and its first) and a guide's time.
			UserLoginTest.rest("PUT", "classes/Station/" + station, new JSONObject().put("title", "Elbphilharmonie Plaza"));
			UserLoginTest.rest("PUT", "classes/Tour/" + tour.getString("objectId"),
					new JSONObject().put("stations", new JSONArray().put(stations.get(2)).put(stations.get(0))));
			UserLoginTest.rest("PUT", "classes/Guide/" + guide, new JSONObject().put("time", 95));
			startNewSession();
		} finally {
			UserLoginTest.rest("PUT", "classes/Station/" + station, new JSONObject().put("title", "Elbphilharmonie"));
			UserLoginTest.rest("PUT", "classes/Tour/" + tour.getString("objectId"), new JSONObject().put("stations", stations));
			UserLoginTest.rest("PUT", "classes/Guide/" + guide, new JSONObject().put("time", 60));
		}

		// The changed station exists once, with its new title, and the total is still 10, so the
		// row was replaced and not duplicated.
		List<Station> changed = db().getStationDao().queryBuilder().where(StationDao.Properties.ObjectId.eq(station)).list();
		assertEquals(1, changed.size());
		assertEquals("Elbphilharmonie Plaza", changed.get(0).getTitle());
		assertEquals(10, db().getStationDao().count());
		List<Tour> tours = db().getTourDao().queryBuilder().where(TourDao.Properties.ObjectId.eq(tour.getString("objectId"))).list();
		assertEquals(1, tours.size());
		List<String> tourStations = new ArrayList<String>();
		for (Station inTour : new TourWrapper().getStationsFromTour(tours.get(0))) {
			tourStations.add(inTour.getTitle());
		}
		// Sorted because the join rows need not keep the server's order.
		Collections.sort(tourStations);
		assertEquals(Arrays.asList("Caspar David Friedrich", "Hans Makart"), tourStations);
		// The tour's pairs were replaced: one station fewer takes the 13 join rows to 12.
		assertEquals(12, db().getTour_StationDao().count());
		assertEquals(95, (int) guide("kunsthalle").getTime());
		assertEquals(4, db().getGuideDao().count());
		assertEquals(6, db().getGuide_LanguageDao().count());
		assertEquals(6, db().getStation_FileDao().count());
	}

	@Test
	public void aNeverSyncedCityIsSyncedFromScratchAndASyncedOneShownAtOnce() throws Exception {
		final GuidesFromCity_ screen = driver.startToGuides();
		// Cleared so that only the services started by the city switch are counted.
		driver.servicesRun.clear();

		// Offline, a city never synced cannot be shown.
		NetworkInfo online = connectivityManager().getActiveNetworkInfo();
		goOffline();
		// Index 1 is the second city of the action bar, the never-synced one.
		screen.getSupportActionBar().setSelectedNavigationItem(1);
		driver.step();
		assertEquals(AppDriver.app().getString(R.string.yopegu_needs_internet_to_work), ShadowToast.getTextOfLatestToast());
		assertTrue(titles(screen).isEmpty());
		assertTrue(driver.servicesRun.isEmpty());
		shadowOf(connectivityManager()).setActiveNetworkInfo(online);
		// Going back to Hamburg first makes selecting index 1 again a real change of selection.
		screen.getSupportActionBar().setSelectedNavigationItem(0);
		int dialogs = ShadowDialog.getShownDialogs().size();

		screen.getSupportActionBar().setSelectedNavigationItem(1);
		driver.step();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// Exactly one new dialog: the first sync of the chosen city shows its progress.
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		assertTrue(dialog.isShowing());
		assertTrue(titles(screen).isEmpty());
		assertTrue(driver.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !dialog.isShowing() && !titles(screen).isEmpty();
			}
		}, 60000));
		assertTrue(titles(screen).contains("Munich Old Town"));
		for (Guide guide : shown(screen)) {
			assertEquals("Munich", guide.getCity().getTitle());
		}
		// Only the big sync runs, since the initial sync was done earlier in this session.
		assertEquals(Arrays.<Class<?>> asList(BigSyncronizationService.class), driver.servicesRun);
		City munich = AppDriver.app().getCurrentSelectedCity();
		assertEquals("Munich", munich.getTitle());
		assertTrue(AppDriver.app().getYopeguSharedPreferences().isCitySyncronizedForTheFirstTime(munich));
		assertEquals(3, guide("municholdtown").getGuideStations().size());

		// Back to the city synced before: its guides at once, no sync.
		driver.servicesRun.clear();
		screen.getSupportActionBar().setSelectedNavigationItem(0);
		// Hamburg's guides are read before any step, so they come from the database at once.
		assertEquals(Arrays.asList("Hamburg Harbour", "Hamburger Kunsthalle", "Tierpark Hagenbeck"), titles(screen));
		driver.step();
		driver.step();
		// Two steps later there is still no new dialog and no service, so a city synced before is
		// not synced again.
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		assertTrue(driver.servicesRun.isEmpty());
		assertEquals("Hamburg", AppDriver.app().getCurrentSelectedCity().getTitle());
	}
}
