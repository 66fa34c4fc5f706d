/*
 * Exercises the station player reached from a guide's Start, with the media player's answers
 * computed on the host JVM. hostMedia makes ShadowMediaPlayer answer a data source only if the
 * test put its duration in media and, for a URL, only if the CDN actually serves it; a file
 * descriptor is read as the plain audio file the process has open, found through /proc.
 * online(boolean) swaps the shadow connectivity's active network, remembering the first one it
 * sees. Most tests open a guide, call startOffline, tap a station and wait with until for the
 * controller to report playing. They then check the views, the map fragment's markers, analytics
 * hits, toasts and intents sent to other apps; the After hook closes every activity.
 */
package com.velvovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ImageView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.actionbarsherlock.app.ActionBar;
import com.android.vending.billing.util.IabHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.velvovia.AppDriver;
import com.velvovia.adapter.StationListAdapter;
import com.velvovia.application.VelvoVia;
import com.velvovia.map.mapbox.MapBoxMixedTileProvider;
import com.velvovia.model.util.StationUtils;
import com.velvovia.R;
import com.velvovia.apppreferences.YopeguConstants;
import com.velvovia.model.Guide;
import com.velvovia.model.Station;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The station player (station list and tours, play, a station's extras, the map, the
 * sign-language video), each from the guide details' Start on the seeded backend, then the
 * branches they rest on. Start on a free guide with nothing stored offers the download while
 * online; the tests start it offline instead (the app's own path: a toast, then the player) and go
 * online again, except the stored-station test, which takes the download.
 */
@RunWith(RobolectricTestRunner.class)
public class StationPlayerTest {

	/**
	 * JUnit builds a new instance per test, so each test has its own driver and its own media map.
	 */
	final AppDriver driver = new AppDriver();
	/** What the host's player finds at each audio URL (without its signature) or file. */
	final Map<String, Integer> media = new HashMap<String, Integer>();

	@Before
	public void hostMedia() throws Exception {
		// A fresh install: no guide audio left by an earlier test of this JVM.
		deleteAll(new File(YopeguConstants.MP3_DIRECTORY_DEVICE));
		// The host's player opens what it is given: a URL is fetched from the CDN, a file
		// descriptor is the file it was opened on.
		DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
			public String toString(FileDescriptor descriptor, long offset) {
				return openedAudioFile();
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// The shadow's data source keeps its name in a private "dataSource" field, read
				// here by reflection.
				String name = ReflectionHelpers.getField(source, "dataSource");
				// Cutting at the first "?" drops the signature, so a signed URL matches the
				// unsigned key the test put.
				String key = name.startsWith("http") ? name.split("\\?")[0] : name;
				// Returning null makes preparing fail, as for a station whose media the test did
				// not put or the CDN does not serve.
				if (!media.containsKey(key) || (name.startsWith("http") && !served(name))) {
					return null;
				}
				return new ShadowMediaPlayer.MediaInfo(media.get(key), 0);
			}
		});
	}

	@After
	public void leave() throws Exception {
		driver.closeAll();
	}

	static boolean served(String url) {
		try {
			// getResponseCode sends the request; only a 200 counts as served, and any exception,
			// such as no network, counts as not served.
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				return connection.getResponseCode() == 200;
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return false;
		}
	}

	/** The plain audio file the app has open, as /proc tells. */
	static String openedAudioFile() {
		// On Linux, each /proc/self/fd entry is a symbolic link to a file the process has open;
		// the first one under the audio directory that does not end in "-enc" is the decrypted
		// copy.
		for (File link : new File("/proc/self/fd").listFiles()) {
			try {
				String target = Files.readSymbolicLink(link.toPath()).toString();
				if (target.startsWith(new File(YopeguConstants.MP3_DIRECTORY_DEVICE).getAbsolutePath())
						&& !target.endsWith("-enc")) {
					return target;
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	static void deleteAll(File file) {
		File[] children = file.listFiles();
		// Children are deleted before their parent because File.delete fails on a directory that
		// is not empty; listFiles gives null for a plain file or a missing path, which ends the
		// recursion.
		for (int i = 0; children != null && i < children.length; i++) {
			deleteAll(children[i]);
		}
		file.delete();
	}

	/**
	 * The network that was active the first time online() ran; offline is a null active network,
	 * unlike the disconnected one of the start tests.
	 */
	NetworkInfo network;

	void online(boolean online) {
		ConnectivityManager connectivity = (ConnectivityManager) AppDriver.app().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (network == null) {
			network = connectivity.getActiveNetworkInfo();
		}
		// Going online again always restores the network remembered on the first call.
		shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
	}

	void until(Callable<Boolean> condition) throws Exception {
		// Every wait in this class has the same 20 s limit.
		assertTrue(driver.runUntil(condition, 20000));
	}

	/** From the guides of Hamburg: tap the guide, then Start on its details. */
	GuideInfo_ openGuide(String title) throws Exception {
		driver.startToGuides();
		return openGuideFromList(title);
	}

	GuideInfo_ openGuideFromList(String title) throws Exception {
		ListView guides = (ListView) driver.current().findViewById(R.id.guidesFromCityList);
		// Clicks every row whose title matches, with no view, since the activity only needs the
		// position.
		for (int i = 0; i < guides.getAdapter().getCount(); i++) {
			if (((Guide) guides.getAdapter().getItem(i)).getTitle().equals(title)) {
				guides.performItemClick(null, i, i);
			}
		}
		// The header button appears only once the guide's details are loaded.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return driver.current() instanceof GuideInfo_
						&& driver.current().findViewById(R.id.playOrPurchaseButton) != null;
			}
		});
		return (GuideInfo_) driver.current();
	}

	StationPlayer_ start(GuideInfo_ details) throws Exception {
		details.findViewById(R.id.playOrPurchaseButton).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return driver.current() instanceof StationPlayer_;
			}
		});
		return (StationPlayer_) driver.current();
	}

	/** Start of a free guide with nothing stored, taken offline (toast, no download offered). */
	StationPlayer_ startOffline(GuideInfo_ details) throws Exception {
		online(false);
		StationPlayer_ player = start(details);
		// Online again as soon as the player is shown, so later streaming, map and video requests
		// can reach the network.
		online(true);
		return player;
	}

	static ListView stations(StationPlayer_ player) {
		return (ListView) player.findViewById(R.id.stationsFromGuide);
	}

	static void tapStation(StationPlayer_ player, String title) {
		ListView list = stations(player);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Station) list.getAdapter().getItem(i)).getTitle().equals(title)) {
				// Stops at the first matching title; the row must be on screen for getChildAt to
				// find it.
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
				return;
			}
		}
		throw new AssertionError("No station " + title);
	}

	static String text(StationPlayer_ player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	static Map<String, String> lastHit() {
		List<Map<String, String>> hits = VelvoVia.getGoogleAnalyticsTracker().getSentHits();
		return hits.get(hits.size() - 1);
	}

	Callable<Boolean> playing(final StationPlayer_ player) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return player.mediaPlayerController.audioIsPlaying();
			}
		};
	}

	static int icon(StationPlayer_ player) {
		// The resource the play button's drawable was made from, e.g. ic_pause while playing and
		// ic_play once paused.
		return shadowOf(((ImageView) player.findViewById(R.id.playAudioButton)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void stationListOfTheTourChosenInTheDropdown() throws Exception {
		final StationPlayer_ player = startOffline(openGuide("Hamburg Harbour"));
		assertEquals(Arrays.asList("Landungsbruecken", "Elbphilharmonie", "Fischmarkt", "Speicherstadt"),
				titles(player));
		// The guide's two tours fill the action bar's list navigation.
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, player.getSupportActionBar().getNavigationMode());
		assertEquals(2, player.getSupportActionBar().getNavigationItemCount());

		// Choosing the second tour reloads the list; the wait is for its three stations.
		player.getSupportActionBar().setSelectedNavigationItem(1);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return titles(player).size() == 3;
			}
		});
		// "Elbe shore walk" goes by the distance from the located position.
		assertEquals(Arrays.asList("Elbphilharmonie", "Landungsbruecken", "Fischmarkt"), titles(player));
		assertEquals(4, map(player).getMarkers().size());
	}

	@Test
	public void playStreamingPauseSeekAndLeave() throws Exception {
		// 95000 ms is 95 s, shown as "1:35" in the duration view.
		media.put("http://audio-cdn.example/EN/hamburgharbour/hh_landungsbruecken.m4a", 95000);
		GuideInfo_ details = openGuide("Hamburg Harbour");
		// Taken before the player starts, so the reported listening time cannot exceed the real
		// time elapsed.
		long entering = System.currentTimeMillis();
		final StationPlayer_ player = startOffline(details);
		tapStation(player, "Landungsbruecken");
		until(playing(player));
		assertEquals("Landungsbruecken", text(player, R.id.stationNameTextView));
		assertEquals("1:35", text(player, R.id.durationTextView));
		assertEquals(R.drawable.ic_pause, icon(player));

		player.findViewById(R.id.playAudioButton).performClick();
		assertFalse(player.mediaPlayerController.audioIsPlaying());
		assertEquals(R.drawable.ic_play, icon(player));
		player.findViewById(R.id.playAudioButton).performClick();
		assertTrue(player.mediaPlayerController.audioIsPlaying());

		SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
		// The seek bar's maximum is the duration in ms.
		assertEquals(95000, seekBar.getMax());
		// Calling the listener with fromUser true acts as a drag of the bar to 30000 ms.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text(player, R.id.progressTextView).equals("0:30");
			}
		});
		// The media player itself must have moved to 30 s; a margin of up to 1 s allows for
		// playback going on after the seek.
		int position = ((MediaPlayer) ReflectionHelpers.getField(player.mediaPlayerController, "mediaPlayer"))
				.getCurrentPosition();
		assertTrue(position >= 30000 && position < 31000);

		// A ringing call pauses the audio.
		shadowOf((TelephonyManager) AppDriver.app().getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player.mediaPlayerController.audioIsPlaying());

		// Back destroys the player, which sends the listening event.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		driver.step();
		assertTrue(player.isDestroyed());
		assertEquals("listenToGuide", lastHit().get("&ea"));
		assertEquals("Hamburg Harbour", lastHit().get("&el"));
		// "&ea", "&el" and "&ev" are the event's action, label and value; the value, in seconds,
		// lies between 0 and the time since entering, plus 1 for rounding.
		long seconds = Long.parseLong(lastHit().get("&ev"));
		assertTrue(seconds >= 0 && seconds <= (System.currentTimeMillis() - entering) / 1000 + 1);
	}

	@Test
	public void filesDialogAndWikipedia() throws Exception {
		media.put("http://audio-cdn.example/EN/hamburgharbour/hh_landungsbruecken.m4a", 95000);
		media.put("http://audio-cdn.example/EN/hamburgharbour/hh_interview_pilot.m4a", 60000);
		media.put("http://audio-cdn.example/EN/hamburgharbour/hh_speicherstadt.m4a", 60000);
		final StationPlayer_ player = startOffline(openGuide("Hamburg Harbour"));
		tapStation(player, "Landungsbruecken");
		until(playing(player));

		extraButton(player, "Landungsbruecken").performClick();
		driver.step();
		GridView files = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_dialog_files);
		// The grid's cells in order: More, Interview, Wikipedia.
		assertEquals(Arrays.asList("More", "Interview", "Wikipedia"), cells(files));
		// Tapping the Interview cell plays that file in the player, with its own 60000 ms
		// duration.
		cell(files, 1).findViewById(R.id.grid_view_file_image).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "Interview".equals(text(player, R.id.stationNameTextView))
						&& player.mediaPlayerController.audioIsPlaying();
			}
		});
		assertEquals(60000, player.mediaPlayerController.getDuration());

		extraButton(player, "Landungsbruecken").performClick();
		driver.step();
		files = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_dialog_files);
		// Tapping the Wikipedia cell opens the page in another app, recorded in otherApps instead
		// of being started.
		cell(files, 2).findViewById(R.id.grid_view_file_image).performClick();
		until(browserOpened(1));
		assertEquals("https://de.wikipedia.org/wiki/St._Pauli-Landungsbr%C3%BCcken",
				driver.otherApps.get(0).getDataString());

		// A station without files goes straight to its Wikipedia page.
		tapStation(player, "Speicherstadt");
		until(playing(player));
		extraButton(player, "Speicherstadt").performClick();
		until(browserOpened(2));
		assertEquals(Intent.ACTION_VIEW, driver.otherApps.get(1).getAction());
		assertEquals("https://de.wikipedia.org/wiki/Speicherstadt", driver.otherApps.get(1).getDataString());
	}

	Callable<Boolean> browserOpened(final int count) {
		// Compares with an exact count, so a tap that opens two intents would not pass the wait.
		return new Callable<Boolean>() {
			public Boolean call() {
				return driver.otherApps.size() == count;
			}
		};
	}

	static View extraButton(StationPlayer_ player, String title) {
		ListView list = stations(player);
		// The station's position in the list, less the first visible position, gives its row among
		// the visible children.
		return list.getChildAt(titles(player).indexOf(title) - list.getFirstVisiblePosition())
				.findViewById(R.id.extra_info_station);
	}

	static View cell(GridView grid, int position) {
		// The child index equals the adapter position only while the grid shows its cells from the
		// first one.
		return grid.getChildAt(position);
	}

	static List<String> cells(GridView grid) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			texts.add(((TextView) cell(grid, i).findViewById(R.id.grid_view_file_title)).getText().toString());
		}
		return texts;
	}

	@Test
	public void signLanguageVideo() throws Exception {
		// Recording the purchase in the store makes the paid guide startable; finally clears it
		// again for the other tests.
		IabHelper.recordPurchaseForTest("kunsthalle");
		try {
			media.put("http://audio-cdn.example/DE/kunsthalle/ku_friedrich.m4a", 120000);
			final StationPlayer_ player = startOffline(openGuide("Hamburger Kunsthalle"));
			assertEquals(View.VISIBLE, player.findViewById(R.id.playDGSButton).getVisibility());
			tapStation(player, "Caspar David Friedrich");
			until(playing(player));
			// The name view holds only the first 20 characters of the station's title.
			assertEquals("Caspar David Friedri", text(player, R.id.stationNameTextView));

			player.findViewById(R.id.playDGSButton).performClick();
			// Opening the video pauses the station's audio at once.
			assertFalse(player.mediaPlayerController.audioIsPlaying());
			until(new Callable<Boolean>() {
				public Boolean call() {
					// The wait also covers the video's loading dialog being dismissed.
					return driver.current() instanceof DGSPlayer_
							&& !((DGSPlayer_) driver.current()).loadingVideoProgressDialog.isShowing();
				}
			});
			DGSPlayer_ video = (DGSPlayer_) driver.current();
			assertEquals("http://video-cdn.example/DE/kunsthalle/ku_friedrich/ku_friedrich.m3u8",
					video.videoView.getVideoPath());
			// The video path the player was given must answer with a 200.
			assertTrue(served(video.videoView.getVideoPath()));

			video.finish();
			driver.step();
			online(false);
			// Offline, the same button must show exactly one toast and open no video.
			int toasts = ShadowToast.shownToastCount();
			player.findViewById(R.id.playDGSButton).performClick();
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals(player.getString(R.string.user_should_have_internet_to_download_the_guide),
					ShadowToast.getTextOfLatestToast());
		} finally {
			IabHelper.clearPurchasesForTest();
		}
	}

	/** Start of Hamburg Harbour taking the download, until every station is stored. */
	StationPlayer_ downloadHamburgHarbour() throws Exception {
		GuideInfo_ details = openGuide("Hamburg Harbour");
		details.findViewById(R.id.playOrPurchaseButton).performClick();
		// The step lets the download dialog show before its continue button is tapped.
		driver.step();
		ShadowDialog.getLatestDialog().findViewById(R.id.continue_download_button).performClick();
		// Waits until the player is shown and all four stations are stored encrypted.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return driver.current() instanceof StationPlayer_ && stored("hh_landungsbruecken").exists()
						&& stored("hh_elbphilharmonie").exists() && stored("hh_speicherstadt").exists()
						&& stored("hh_fischmarkt").exists();
			}
		});
		return (StationPlayer_) driver.current();
	}

	@Test
	public void storedStationIsDecryptedAndEncryptedAgainOnSwitching() throws Exception {
		final StationPlayer_ player = downloadHamburgHarbour();
		File first = plain("hh_landungsbruecken");
		File second = plain("hh_elbphilharmonie");
		media.put(first.getPath(), 95000);
		media.put(second.getPath(), 80000);
		// Offline, so the audio can only come from the stored files.
		online(false);

		tapStation(player, "Landungsbruecken");
		until(playing(player));
		// While playing, the plain copy exists and the encrypted file is gone, so the station was
		// decrypted in place.
		assertTrue(first.exists());
		assertFalse(stored("hh_landungsbruecken").exists());
		assertEquals("1:35", text(player, R.id.durationTextView));

		tapStation(player, "Elbphilharmonie");
		// Switching stations encrypts the previous one again; the wait is for its "-enc" file to
		// return.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "Elbphilharmonie".equals(text(player, R.id.stationNameTextView))
						&& stored("hh_landungsbruecken").exists();
			}
		});
		assertFalse(first.exists());
		assertTrue(second.exists());
		// 80000 ms is 80 s, shown as "1:20".
		assertEquals("1:20", text(player, R.id.durationTextView));

		// Closing the player encrypts the station that was playing, so its plain copy is gone too.
		driver.closeAll();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return stored("hh_elbphilharmonie").exists();
			}
		});
		assertFalse(second.exists());
	}

	@Test
	public void storedStationThePlayerCannotOpenGivesTheListBack() throws Exception {
		final StationPlayer_ player = downloadHamburgHarbour();
		online(false);
		// The host's player knows no stored file, so preparing it fails.
		tapStation(player, "Landungsbruecken");
		// A failed prepare must enable the list again, so the user can pick another station.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return stations(player).isEnabled();
			}
		});
		assertEquals("", text(player, R.id.stationNameTextView));
		assertEquals(View.VISIBLE, player.findViewById(R.id.playAudioButton).getVisibility());
	}

	static Station station(String file) {
		// Finds the stored station by its audio file name, or gives null.
		for (Station station : AppDriver.app().getDaoSession().getStationDao().loadAll()) {
			if (file.equals(station.getFileName())) {
				return station;
			}
		}
		return null;
	}

	static File plain(String file) {
		return new File(StationUtils.getFilePathFromStationAudioFile(station(file)));
	}

	static File stored(String file) {
		// An encrypted station is the plain path followed by "-enc".
		return new File(plain(file).getPath() + "-enc");
	}

	@Test
	public void comingBackToThePlayerKeepsItsMarkersAndItsSelectedRow() throws Exception {
		media.put("http://audio-cdn.example/EN/hamburgharbour/hh_landungsbruecken.m4a", 95000);
		StationPlayer_ player = startOffline(openGuide("Hamburg Harbour"));
		tapStation(player, "Landungsbruecken");
		until(playing(player));
		List<String> markers = markerTitles(map(player));

		// Away to another app, then back.
		for (ActivityController<? extends Activity> controller : driver.controllers) {
			if (controller.get() == player) {
				controller.pause().stop().restart().resume();
			}
		}
		driver.step();
		assertEquals(markers, markerTitles(map(player)));
		// The row that was playing, the first one, is still checked after coming back.
		assertEquals(0, stations(player).getCheckedItemPosition());
		Dialog before = ShadowDialog.getLatestDialog();
		extraButton(player, "Landungsbruecken").performClick();
		driver.step();
		// A new dialog shows that the extra button still works after the restart.
		assertNotSame(before, ShadowDialog.getLatestDialog());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.grid_dialog_files));
	}

	@Test
	public void offlineStreamingError() throws Exception {
		final StationPlayer_ player = startOffline(openGuide("Hamburg Harbour"));
		// startOffline left the app online, so it is taken offline again for the streaming
		// attempt.
		online(false);
		int toasts = ShadowToast.shownToastCount();
		tapStation(player, "Landungsbruecken");
		driver.step();
		// Exactly one toast, and the list is enabled again with no station name shown.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(player.getString(R.string.user_should_have_internet_to_download_the_guide),
				ShadowToast.getTextOfLatestToast());
		assertTrue(stations(player).isEnabled());
		assertEquals("", text(player, R.id.stationNameTextView));
		assertEquals(View.VISIBLE, player.findViewById(R.id.playAudioButton).getVisibility());

		// Online, a URL the host's player can't take (nothing there) gives the list back too. The
		// player throws on a call in the wrong state, as a device's does.
		online(true);
		shadowOf((MediaPlayer) ReflectionHelpers.getField(player.mediaPlayerController, "mediaPlayer"))
				.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Fischmarkt is not in media, so preparing its URL fails.
		tapStation(player, "Fischmarkt");
		driver.step();
		assertTrue(stations(player).isEnabled());
		assertEquals(View.VISIBLE, player.findViewById(R.id.playAudioButton).getVisibility());
	}

	@Test
	public void stationWithoutFilesOrWikisearchHasNoExtras() throws Exception {
		media.put("http://audio-cdn.example/EN/hamburgharbour/hh_fischmarkt.m4a", 60000);
		final StationPlayer_ player = startOffline(openGuide("Hamburg Harbour"));
		tapStation(player, "Fischmarkt");
		until(playing(player));
		Dialog before = ShadowDialog.getLatestDialog();
		extraButton(player, "Fischmarkt").performClick();
		// Twenty steps, 20 ms apart, leave about 400 ms for any background lookup to show a dialog
		// or open an app; none may.
		for (int i = 0; i < 20; i++) {
			driver.step();
			Thread.sleep(20);
		}
		// The same dialog object as before, so no dialog opened.
		assertSame(before, ShadowDialog.getLatestDialog());
		assertTrue(driver.otherApps.isEmpty());
	}

	/** Fischmarkt (selected; no files nor wikisearch) drawn into Landungsbruecken's row (files), and back. */
	@Test
	public void aRecycledStationRowShowsItsOwnStationsSelectionAndIcon() throws Exception {
		StationPlayer_ player = startOffline(openGuide("Hamburg Harbour"));
		ListView list = stations(player);
		StationListAdapter adapter = (StationListAdapter) list.getAdapter();
		// Selects Fischmarkt, position 2.
		adapter.setItemSelected(2);
		// Landungsbruecken's row view is reused for Fischmarkt.
		View row = adapter.getView(2, adapter.getView(0, null, list), list);
		assertTrue(row.isSelected());
		// A station with no extras gets a transparent background on its extras button.
		assertEquals(android.R.color.transparent,
				shadowOf(row.findViewById(R.id.extra_info_station).getBackground()).getCreatedFromResId());
		// Reused again for the first row, the view must lose the selection it had.
		assertFalse(adapter.getView(0, row, list).isSelected());
	}

	@Test
	public void mapFlipsToTheMarkersAndATappedMarkerSelectsItsStation() throws Exception {
		media.put("http://audio-cdn.example/EN/hamburgharbour/hh_elbphilharmonie.m4a", 80000);
		final StationPlayer_ player = startOffline(openGuide("Hamburg Harbour"));
		ViewAnimator flipper = (ViewAnimator) player.findViewById(R.id.viewFlipper);
		// Map is a menu item shown in the action bar, found by its text.
		tapMenuItem(player, "Map");
		drawFlip(flipper);
		// Child 1 of the flipper is the map, child 0 the station table.
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("YPGStationsMap", lastHit().get("&cd"));
		GoogleMap map = map(player);
		// The station markers come first, in list order, and the device's marker last.
		assertEquals(Arrays.asList("Landungsbruecken", "Elbphilharmonie", "Fischmarkt", "Speicherstadt",
				"Your location"), markerTitles(map));

		// Tapping a marker checks its station's row, position 1 here, and plays it.
		map.tapMarker(marker(map, "Elbphilharmonie"));
		until(playing(player));
		assertEquals(1, stations(player).getCheckedItemPosition());
		assertEquals("Elbphilharmonie", text(player, R.id.stationNameTextView));

		// Moving the device moves the "Your location" marker on the next step.
		AppDriver.locate(53.5600, 9.9800, "Hamburg");
		driver.step();
		assertEquals(53.56, marker(map, "Your location").getPosition().latitude, 1e-4);
		assertEquals(9.98, marker(map, "Your location").getPosition().longitude, 1e-4);

		// A second tap on Map flips back to the table and sends its screen name.
		tapMenuItem(player, "Map");
		drawFlip(flipper);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals("YPGStationsTable", lastHit().get("&cd"));
	}

	@Test
	public void zooGuideHasNumberedMarkersOnCachedTilesUnlikeANormalGuide() throws Exception {
		StationPlayer_ player = startOffline(openGuide("Hamburg Harbour"));
		GoogleMap map = map(player);
		for (Marker marker : map.getMarkers()) {
			// A normal guide's markers use fixed resources: one for the user and one for the
			// stations.
			int icon = marker.getTitle().equals("Your location") ? R.drawable.ic_marker_user : R.drawable.ic_marker_station;
			assertEquals(icon, marker.getIcon().getResourceId());
		}
		assertTrue(map.getTileOverlays().isEmpty());

		// Finishing the player and then the details returns to the guide list.
		player.finish();
		driver.current().finish();
		driver.step();
		player = startOffline(openGuideFromList("Tierpark Hagenbeck"));
		// The zoo's player colours the action bar with the zoo's own green.
		assertEquals(player.getResources().getColor(R.color.greenhagenbeck), actionBarColour(player));
		map = map(player);
		assertEquals(Arrays.asList("Elefanten", "Eismeer", "Tropen-Aquarium", "Your location"), markerTitles(map));
		// The zoo's three station markers carry bitmaps, the numbered icons, and no resource id,
		// so getResourceId gives 0.
		for (Marker marker : map.getMarkers().subList(0, 3)) {
			assertEquals(0, marker.getIcon().getResourceId());
			assertNotNull(marker.getIcon().getBitmap());
		}
		assertFalse(map.getTileOverlays().isEmpty());
		// Every requested tile was answered, and each was also saved in the app's files.
		assertEquals(map.getRequestedTiles().size(), map.getTiles().size());
		List<String> cached = Arrays.asList(AppDriver.app().fileList());
		for (String tile : map.getRequestedTiles()) {
			// A tile's cached name is the fixed prefix, then its key with every "/" replaced by
			// "_", then ".png".
			assertTrue(tile, cached.contains("tiles_mapbox_com_v3_YOUR_MAPBOX_MAP_ID_" + tile.replace('/', '_') + ".png"));
		}

		// Another zoo: numbered markers, no tiles of its own.
		player.finish();
		driver.current().finish();
		driver.step();
		GuideInfo_ details = openGuideFromList("Tierpark Hagenbeck");
		// Only the title of the selected guide changes, in memory, and that alone removes the
		// zoo's own tiles, while the numbered markers stay.
		AppDriver.app().getCurrentSelectedGuide().setTitle("Zoo Leipzig");
		map = map(startOffline(details));
		assertEquals(Arrays.asList("Elefanten", "Eismeer", "Tropen-Aquarium", "Your location"), markerTitles(map));
		assertNotNull(map.getMarkers().get(0).getIcon().getBitmap());
		assertTrue(map.getTileOverlays().isEmpty());
	}

	@Test
	public void aTileThatCouldNotBeDownloadedIsDownloadedLater() throws Exception {
		MapBoxMixedTileProvider tiles = new MapBoxMixedTileProvider(AppDriver.app(), "YOUR_MAPBOX_MAP_ID");
		// The tile host cannot be reached.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		try {
			// With the proxy unreachable the tile cannot be fetched, and getTile gives null.
			assertNull(tiles.getTile(1, 2, 3));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// Once the proxy settings are cleared, the same tile is fetched, so the earlier failure
		// was not kept as the tile's answer.
		assertTrue(tiles.getTile(1, 2, 3).data.length > 0);
	}

	@Test
	public void indoorGuideCentresOnItsOwnMarker() throws Exception {
		// The paid indoor guide needs a recorded purchase to start; finally clears it again.
		IabHelper.recordPurchaseForTest("kunsthalle");
		try {
			StationPlayer_ player = startOffline(openGuide("Hamburger Kunsthalle"));
			GoogleMap map = map(player);
			Marker guide = marker(map, "Hamburger Kunsthalle");
			assertEquals(R.drawable.ic_marker_station, guide.getIcon().getResourceId());
			// The camera is centred on the guide's own marker, at zoom 16.
			assertEquals(guide.getPosition().latitude, map.getCameraPosition().target.latitude, 1e-9);
			assertEquals(guide.getPosition().longitude, map.getCameraPosition().target.longitude, 1e-9);
			assertEquals(16, map.getCameraPosition().zoom, 0);
		} finally {
			IabHelper.clearPurchasesForTest();
		}
	}

	static int actionBarColour(StationPlayer_ player) {
		// Finds the platform's action bar container by its resource name, then reads its private
		// mBackground field by reflection.
		View bar = player.getWindow().getDecorView().findViewById(
				player.getResources().getIdentifier("action_bar_container", "id", "android"));
		return ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor();
	}

	static void tapMenuItem(StationPlayer_ player, String text) {
		ArrayList<View> found = new ArrayList<View>();
		player.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Clicks the first view in the window whose text contains this text.
		found.get(0).performClick();
	}

	/** The host draws the flip to its end (Robolectric's ViewAnimator shadow does not animate). */
	static void drawFlip(ViewAnimator flipper) {
		Animation in = flipper.getInAnimation();
		// The flipper's size serves as both the animation's own size and its parent's.
		in.initialize(flipper.getWidth(), flipper.getHeight(), flipper.getWidth(), flipper.getHeight());
		in.setStartTime(0);
		// Asking for the transformation at start offset plus duration takes the animation to its
		// end, so Animation reports its end to any listener.
		in.getTransformation(in.getStartOffset() + in.getDuration(), new Transformation());
	}

	static List<String> markerTitles(GoogleMap map) {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map.getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	static Marker marker(GoogleMap map, String title) {
		// The first marker with this title; a missing title fails with an index of -1.
		return map.getMarkers().get(markerTitles(map).indexOf(title));
	}

	static List<String> titles(StationPlayer_ player) {
		List<String> titles = new ArrayList<String>();
		ListView list = stations(player);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			titles.add(((Station) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	static GoogleMap map(StationPlayer_ player) {
		// The map of the player's map fragment, which holds the markers, camera and tile overlays.
		return ((SupportMapFragment) player.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
	}
}
