package com.velvovia.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.velvovia.AppDriver;
import com.velvovia.model.DaoSession;
import com.velvovia.model.Guide;
import com.velvovia.model.Station;
import com.velvovia.model.util.StationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * A station's downloaded audio file encrypted by the player when it is left and decrypted again
 * when it is played (MediaPlayerStandardController), keyed by the station and the Parse user.
 */
@RunWith(RobolectricTestRunner.class)
public class YopeguSecurityControllerTest {

	final AppDriver driver = new AppDriver();
	final List<String> callbacks = new ArrayList<String>();
	final YopeguSecurityController controller = new YopeguSecurityController();
	Station station;
	File plain;
	File encrypted;
	byte[] audio = new byte[20000];

	@Before
	public void storeStationFile() throws Exception {
		// The start's anonymous user: its objectId is part of the passphrase.
		assertTrue(driver.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId() != null;
			}
		}, 30000));
		DaoSession session = AppDriver.app().getDaoSession();
		Guide guide = new Guide();
		guide.setObjectId("secGuide");
		session.getGuideDao().insert(guide);
		station = new Station();
		// YopeguConstants.MP3_DIRECTORY_DEVICE is the first test's files dir for the whole JVM: a
		// station of its own keeps this test clear of files other tests left there.
		station.setObjectId("secStation" + System.nanoTime());
		station.setGuide(guide);
		session.getStationDao().insert(station);

		// Where GuideContentDownloaderAsync stores the station's audio.
		plain = new File(StationUtils.getFilePathFromStationAudioFile(station));
		encrypted = new File(plain.getPath() + "-enc");
		new Random().nextBytes(audio);
		Files.write(plain.toPath(), audio);

		controller.setListener(new SecurityController.SecurityControllerCallbacks() {
			public void stationEncrypted(boolean isEncrypted) {
				callbacks.add("encrypted " + isEncrypted);
			}

			public void stationDecrypted(boolean isDecrypted) {
				callbacks.add("decrypted " + isDecrypted);
			}
		});
	}

	void awaitCallback(String expected) throws Exception {
		assertTrue(driver.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !callbacks.isEmpty();
			}
		}, 30000));
		assertEquals(expected, callbacks.remove(0));
	}

	@Test
	public void encryptsTheStoredFileAndDecryptsItBack() throws Exception {
		controller.encryptAudioFileFromStation(station);
		awaitCallback("encrypted true");
		assertFalse(plain.exists());
		byte[] cipherText = Files.readAllBytes(encrypted.toPath());
		assertFalse(new String(cipherText, "ISO-8859-1").contains(new String(audio, 0, 64, "ISO-8859-1")));
		assertTrue(StationUtils.stationIsInDevice(station));

		// Leaving the player encrypts the last station again: the file stays encrypted once.
		controller.encryptAudioFileFromStation(station);
		awaitCallback("encrypted true");
		assertArrayEquals(cipherText, Files.readAllBytes(encrypted.toPath()));

		controller.decryptAudioFileFromStation(station);
		awaitCallback("decrypted true");
		assertFalse(encrypted.exists());
		assertArrayEquals(audio, Files.readAllBytes(plain.toPath()));
		assertEquals(plain.getPath(), StationUtils.getPathStation(station));
		assertTrue(callbacks.isEmpty());
	}

	@Test
	public void anotherUserCannotDecryptTheFile() throws Exception {
		controller.encryptAudioFileFromStation(station);
		awaitCallback("encrypted true");
		byte[] cipherText = Files.readAllBytes(encrypted.toPath());

		// Another Parse user on the device (a log in after the download) has another passphrase.
		ParseUser.logOut();
		ParseAnonymousUtils.logInInBackground().waitForCompletion(30, TimeUnit.SECONDS);
		controller.decryptAudioFileFromStation(station);
		awaitCallback("decrypted false");
		assertFalse(plain.exists());
		assertArrayEquals(cipherText, Files.readAllBytes(encrypted.toPath()));
	}

	@Test
	public void whatCannotBeEncryptedOrDecryptedIsReportedAsFailed() throws Exception {
		// No Parse user, so no passphrase: the stored file stays as it is.
		ParseUser.logOut();
		controller.encryptAudioFileFromStation(station);
		awaitCallback("encrypted false");
		assertArrayEquals(audio, Files.readAllBytes(plain.toPath()));

		// A station whose audio is not on the device.
		ParseAnonymousUtils.logInInBackground().waitForCompletion(30, TimeUnit.SECONDS);
		plain.delete();
		controller.decryptAudioFileFromStation(station);
		awaitCallback("decrypted false");
	}

}
