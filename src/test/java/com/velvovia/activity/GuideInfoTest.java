/*
 * Drives the guide details screen through AppDriver, from the Hamburg guide list to the outcome of
 * each tap. Each test opens a guide by tapping its row, then taps the header button and the
 * dialogs it raises, and waits with runUntil for the asynchronous result. Results are read from
 * three places: the header row's button and progress text, the local GUIDE table through raw SQL,
 * and the server's Purchase rows, queried through Parse for the current user. The After hook
 * clears the store's recorded purchases and the audio directory, so each test starts with nothing
 * bought or stored.
 */
package com.velvovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.velvovia.AppDriver;
import com.velvovia.R;
import com.velvovia.apppreferences.YopeguConstants;
import com.velvovia.cloudfront.CloudFrontManager;
import com.velvovia.model.Guide;
import com.velvovia.model.Station;
import com.velvovia.model.util.StationUtils;
import com.velvovia.wrapper.GuideWrapper;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * The guide details screen, reached by a tap on a guide of the city: start a free guide (download,
 * then the player), redeem a voucher, buy through the store; then the ways a guide is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideInfoTest {

	/**
	 * JUnit builds a new instance for every test method, so each test gets its own driver and its
	 * own record of activities and services.
	 */
	final AppDriver driver = new AppDriver();

	/** The store's purchases and the downloaded audio are forgotten, as on a fresh device. */
	@After
	public void forgetPurchasesAndDownloads() throws Exception {
		// Without this, a purchase recorded by recordPurchaseForTest would make the paid guide
		// count as already bought in the next test.
		IabHelper.clearPurchasesForTest();
		// With the audio directory gone, the next Start finds no stored station and offers the
		// download again.
		FileUtils.deleteDirectory(new File(YopeguConstants.MP3_DIRECTORY_DEVICE));
	}

	@Test
	public void startingAFreeGuideDownloadsItsAudioEncryptedThenOpensThePlayer() throws Exception {
		final GuideInfo_ info = openGuide(driver.startToGuides(), "Hamburg Harbour");
		final Guide guide = info.guide;
		FileUtils.deleteDirectory(new File(YopeguConstants.MP3_DIRECTORY_DEVICE)); // a test before may have left it
		// Filled by the receiver below with one entry per progress broadcast, in the order they
		// arrive.
		final List<Integer> progress = new ArrayList<Integer>();
		AppDriver.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				assertEquals(guide.getObjectId(), intent.getStringExtra("guide"));
				progress.add(intent.getIntExtra("progress", -1));
				TextView shown = (TextView) headerRow(info).findViewById(R.id.downloadGuideProgressTextView);
				// The header must match the app's own state at each broadcast: while downloading
				// at 50 it shows "50%", and at 100 or after the end the text is hidden or empty,
				// so both sides compare as "".
				int downloading = AppDriver.app().isGuideBeingDownloaded(guide) ? AppDriver.app().getProgressDownloading(guide) : 100;
				assertEquals(downloading < 100 ? downloading + "%" : "", shown.getVisibility() == View.VISIBLE ? shown.getText().toString() : "");
			}
		}, new IntentFilter(info.GUIDE_DOWNLOADING));
		// A free guide's button reads Start before any purchase.
		assertEquals("Start", button(info).getText().toString());

		// Start raises the download dialog, and continue starts both the download and the player.
		button(info).performClick();
		dialog(info, "downloadGuideDialog").getDialog().findViewById(R.id.continue_download_button).performClick();

		// peekNextStartedActivity shows the player was started at once, before the download
		// finishes.
		assertEquals(StationPlayer_.class.getName(), shadowOf(info).peekNextStartedActivity().getComponent().getClassName());
		// Both conditions are needed, because the 100 broadcast can arrive before the app clears
		// its downloading flag.
		assertTrue(driver.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return progress.contains(100) && !AppDriver.app().isGuideBeingDownloaded(guide);
			}
		}, 60000));
		assertTrue(driver.current() instanceof StationPlayer_);
		assertEquals(Arrays.asList(25, 50, 75, 100, 100), progress);
		assertFalse(headerRow(info).findViewById(R.id.downloadGuideProgressTextView).getVisibility() == View.VISIBLE);
		// Every station must exist only encrypted: a "-enc" file longer than 32 bytes, and no
		// plain file.
		for (Station station : guide.getGuideStations()) {
			String path = StationUtils.getFilePathFromStationAudioFile(station);
			assertTrue(station.getFileName(), new File(path + "-enc").length() > 32);
			assertFalse(new File(path).exists());
		}
	}

	/** The second tour's row drawn before the first's, as when the list scrolls back. */
	@Test
	public void eachTourRowShowsItsOwnTourInWhateverOrderRowsAreDrawn() throws Exception {
		GuideInfo_ info = openGuide(driver.startToGuides(), "Hamburg Harbour");
		// Row 3 is asked for before row 2, each with no view to reuse, so each text comes only
		// from that position's data.
		assertEquals("Elbe shore walk", tourRow(info, 3));
		assertEquals("Harbour highlights", tourRow(info, 2));
	}

	/**
	 * Passing null as the view to reuse makes the adapter inflate a new row for the position.
	 */
	static String tourRow(GuideInfo_ info, int position) {
		ListView list = info.guideInfoList;
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.nameTour)).getText().toString();
	}

	@Test
	public void aStationTheCdnLacksIsNotCountedAsDownloaded() throws Exception {
		final GuideInfo_ info = openGuide(driver.startToGuides(), "Hamburg Harbour");
		FileUtils.deleteDirectory(new File(YopeguConstants.MP3_DIRECTORY_DEVICE));
		final List<Station> stations = info.guide.getGuideStations();
		// Pointing the first station at a file the CDN lacks makes only that download fail, while
		// the others still succeed.
		stations.get(0).setFileName("hh_not_on_the_cdn");

		button(info).performClick();
		dialog(info, "downloadGuideDialog").getDialog().findViewById(R.id.continue_download_button).performClick();
		// The last station stored and the download ended together mean the first station's failure
		// has already been handled.
		assertTrue(driver.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return StationUtils.stationIsInDevice(stations.get(stations.size() - 1)) && !AppDriver.app().isGuideBeingDownloaded(info.guide);
			}
		}, 60000));
		// The failed station must not count as stored, and neither must the guide as a whole.
		assertFalse(StationUtils.stationIsInDevice(stations.get(0)));
		assertFalse(new GuideWrapper().isGuideDataInDevice(info.guide));
	}

	@Test
	public void aSignedUrlIsValidInATimeZoneWestOfUtc() throws Exception {
		// TimeZone.setDefault changes the zone for the whole JVM, so the old zone is restored in
		// finally; otherwise later tests would run in New York time.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			URL signed = new URL(CloudFrontManager.createSignedUrl("http://audio-cdn.example/DE/hamburgharbour/hh_fischmarkt.m4a"));
			// A 200 response means the CDN accepted the signature and its expiry, even though the
			// expiry was computed in a zone behind UTC.
			assertEquals(200, ((HttpURLConnection) signed.openConnection()).getResponseCode());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aUniqueVoucherBuysThePaidGuideOnceOnly() throws Exception {
		GuidesFromCity_ guides = driver.startToGuides();
		GuideInfo_ info = openGuide(guides, "Hamburger Kunsthalle");
		// The paid guide's button shows its price until it is bought.
		assertEquals("2,99 €", button(info).getText().toString());

		redeem(info, "UNIQUE1");
		runUntilPurchased(info);

		assertEquals("Start", button(info).getText().toString());
		// A successful redeem must close both the voucher dialog and the purchase dialog beneath
		// it.
		assertNull(info.getSupportFragmentManager().findFragmentByTag("redeemVoucherDialog"));
		assertNull(info.getSupportFragmentManager().findFragmentByTag("purchaseDialog"));
		assertTrue(AppDriver.app().getPurchasedGuides().contains("kunsthalle"));
		assertTrue(purchasedInDb("kunsthalle"));
		// Exactly one Purchase row exists for this coupon and user; it points at this guide and
		// records revenue 0.
		List<ParseObject> purchases = purchasesOf("coupon", coupon("UNIQUE1"));
		assertEquals(1, purchases.size());
		assertEquals(info.guide.getObjectId(), purchases.get(0).getParseObject("guide").getObjectId());
		assertEquals(0, purchases.get(0).getInt("revenue"));

		// The same code tried on a guide of another city must be refused, because the voucher has
		// already been used.
		info.finish();
		GuideInfo_ other = openGuide(toMunich(guides), "Alte Pinakothek");
		redeem(other, "UNIQUE1");
		runUntilToast(R.string.voucher_not_valid);

		// After the refusal the guide still shows its price, is not stored as bought, and the
		// coupon still has one purchase.
		assertEquals("3,49 €", button(other).getText().toString());
		assertFalse(purchasedInDb("pinakothek"));
		assertEquals(1, purchasesOf("coupon", coupon("UNIQUE1")).size());
	}

	@Test
	public void theStoreSellsThePaidGuideOnlyWhenPaid() throws Exception {
		GuideInfo_ info = openGuide(driver.startToGuides(), "Hamburger Kunsthalle");
		button(info).performClick();
		View buy = dialog(info, "purchaseDialog").getDialog().findViewById(R.id.purchase_guide_button);

		// With no purchase recorded in the store, the buy click must change nothing, neither in
		// memory, in the database, nor on the button.
		buy.performClick();
		driver.step();
		assertFalse(Boolean.TRUE.equals(info.guide.getPurchased()));
		assertFalse(purchasedInDb("kunsthalle"));
		assertEquals("2,99 €", button(info).getText().toString());

		// Recording the purchase in the store lets the next buy click succeed.
		IabHelper.recordPurchaseForTest("kunsthalle");
		buy.performClick();
		runUntilPurchased(info);
		assertEquals("Start", button(info).getText().toString());
		assertTrue(purchasedInDb("kunsthalle"));
		assertNull(info.getSupportFragmentManager().findFragmentByTag("purchaseDialog"));
		// A pointer that carries only the object id is enough for the whereEqualTo on the guide
		// key.
		final ParseObject guide = ParseObject.createWithoutData("Guide", info.guide.getObjectId());
		// The server's Purchase row is written asynchronously, so the test waits up to 20 s for
		// exactly one.
		assertTrue(driver.runUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return purchasesOf("guide", guide).size() == 1;
			}
		}, 20000));
		// The revenue is the price as a number, 2.99, unlike the 0 written for a voucher.
		assertEquals(2.99, purchasesOf("guide", guide).get(0).getDouble("revenue"), 0.001);
	}

	@Test
	public void anEmptyCodeAndAnotherGuidesVoucherAreRefused() throws Exception {
		GuidesFromCity_ guides = driver.startToGuides();
		GuideInfo_ info = openGuide(guides, "Hamburger Kunsthalle");
		redeem(info, "");
		runUntilToast(R.string.voucher_not_valid);
		assertFalse(purchasedInDb("kunsthalle"));

		info.finish();
		GuideInfo_ other = openGuide(toMunich(guides), "Alte Pinakothek");
		// Both refusals show the same text, so the latest toast is reset; otherwise the first
		// refusal's toast would satisfy the wait at once.
		ShadowToast.reset();
		redeem(other, "PAIDONLY");
		runUntilToast(R.string.voucher_not_valid);
		assertFalse(purchasedInDb("pinakothek"));
		// The voucher bound to the other guide must not buy that guide either, and must leave no
		// Purchase row.
		assertFalse(AppDriver.app().getPurchasedGuides().contains("kunsthalle"));
		assertEquals(0, purchasesOf("coupon", coupon("PAIDONLY")).size());
	}

	@Test
	public void aPaidGuideWithoutAPriceIsNotAvailable() throws Exception {
		GuidesFromCity_ guides = driver.startToGuides();
		guideNamed(guides, "Hamburger Kunsthalle").setPrice(null); // the store knows no price for it
		GuideInfo_ info = openGuide(guides, "Hamburger Kunsthalle");
		// A paid guide with no price shows "X" on its button instead of a price.
		assertEquals("X", button(info).getText().toString());

		// Tapping it only shows the guide_not_available toast: no purchase dialog opens and no
		// activity starts.
		button(info).performClick();
		driver.step();
		assertEquals(info.getString(R.string.guide_not_available), ShadowToast.getTextOfLatestToast());
		assertNull(info.getSupportFragmentManager().findFragmentByTag("purchaseDialog"));
		assertNull(shadowOf(info).peekNextStartedActivity());
	}

	// --- the user's taps

	static Guide guideNamed(GuidesFromCity_ guides, String title) {
		// Linear search by exact title that returns the first match; a missing title fails the
		// test with the title in the message.
		for (Guide guide : guides.guides) {
			if (guide.getTitle().equals(title)) {
				return guide;
			}
		}
		throw new AssertionError(title + " not listed");
	}

	GuideInfo_ openGuide(GuidesFromCity_ guides, String title) throws Exception {
		ListView list = (ListView) guides.findViewById(R.id.guidesFromCityList);
		// The guide's adapter position in the screen's own guides list.
		int position = guides.guides.indexOf(guideNamed(guides, title));
		// getChildAt counts only the visible children, so the child index is the position less the
		// first visible position.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		// Waiting for the header button as well matters, because the details list is filled after
		// the guide is loaded.
		assertTrue(driver.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return driver.current() instanceof GuideInfo_ && driver.current().findViewById(R.id.playOrPurchaseButton) != null;
			}
		}, 10000));
		return (GuideInfo_) driver.current();
	}

	/** The Munich entry of the action bar's city list; then its guides, synced for the first time. */
	GuidesFromCity_ toMunich(final GuidesFromCity_ guides) throws Exception {
		// Selects the Munich entry by its index in the cities list; if no city has that title,
		// nothing is selected and the wait below fails.
		for (int i = 0; i < guides.cities.size(); i++) {
			if (guides.cities.get(i).getTitle().equals("Munich")) {
				guides.getSupportActionBar().setSelectedNavigationItem(i);
			}
		}
		// A city's first sync runs in the background, so this waits up to 60 s for the screen, an
		// adapter and Munich as the current city.
		assertTrue(driver.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return driver.current() == guides && guides.guidesFromCityList.getAdapter() != null
						&& guides.currentCity.getTitle().equals("Munich");
			}
		}, 60000));
		return guides;
	}

	/** Buy or redeem, Redeem, the code typed, Redeem. */
	void redeem(GuideInfo_ info, String code) throws Exception {
		button(info).performClick();
		dialog(info, "purchaseDialog").getDialog().findViewById(R.id.redeem_coupon_button).performClick();
		// Looked up only through dialog(), which waits until the voucher dialog is showing.
		DialogFragment voucher = dialog(info, "redeemVoucherDialog");
		((EditText) voucher.getDialog().findViewById(R.id.insert_voucher_code)).setText(code);
		// The voucher dialog has its own button with the same id as the purchase dialog's, so it
		// is looked up in the voucher dialog's view.
		voucher.getDialog().findViewById(R.id.redeem_coupon_button).performClick();
	}

	DialogFragment dialog(final GuideInfo_ info, final String tag) throws Exception {
		// Waits up to 10 s until a fragment with this tag exists and its dialog is showing, and
		// uses the tag as the failure message.
		assertTrue(tag, driver.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				DialogFragment dialog = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag(tag);
				return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
			}
		}, 10000));
		return (DialogFragment) info.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static View headerRow(GuideInfo_ info) {
		ListView list = info.guideInfoList;
		// Position 0 is the header that holds the button and the progress text; passing the
		// visible first child as the view to reuse makes the adapter rebind it with the current
		// data.
		return list.getAdapter().getView(0, list.getChildAt(0), list);
	}

	static TextView button(GuideInfo_ info) {
		return (TextView) headerRow(info).findViewById(R.id.playOrPurchaseButton);
	}

	void runUntilPurchased(final GuideInfo_ info) throws Exception {
		assertTrue(driver.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A null purchased flag counts as not purchased.
				return Boolean.TRUE.equals(info.guide.getPurchased());
			}
		}, 20000));
	}

	void runUntilToast(final int text) throws Exception {
		assertTrue(driver.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared with the string resource, so an earlier toast
				// with the same text cannot satisfy a wait after a reset.
				return AppDriver.app().getString(text).equals(ShadowToast.getTextOfLatestToast());
			}
		}, 20000));
	}

	// --- what the device and the server hold

	static boolean purchasedInDb(String gid) {
		// Reads the PURCHASED column of the GUIDE row with this gid; no row, or any value other
		// than 1, gives false, and the cursor is closed in finally.
		Cursor cursor = AppDriver.app().getDaoSession().getDatabase()
				.rawQuery("SELECT PURCHASED FROM GUIDE WHERE GID = ?", new String[] { gid });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) == 1;
		} finally {
			cursor.close();
		}
	}

	static ParseObject coupon(String code) throws Exception {
		return ParseQuery.getQuery("Coupon").whereEqualTo("code", code).getFirst();
	}

	/** The current user's purchases with this coupon or guide. */
	static List<ParseObject> purchasesOf(String key, ParseObject value) throws Exception {
		// Limiting the query to the current user keeps other users' purchases of the same coupon
		// or guide out of the count.
		return ParseQuery.getQuery("Purchase").whereEqualTo(key, value).whereEqualTo("user", ParseUser.getCurrentUser()).find();
	}
}
