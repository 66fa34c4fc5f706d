/*
 * Maps a Station to its local audio file and to a passphrase from SecurityGeneral, then hands both
 * to the inherited encrypt or decrypt flow. Plain audio lives at the station's file path, and its
 * encrypted copy sits at the same path with "-enc" appended. A NullPointerException raised while
 * resolving either value is reported to the callbacks as false.
 */
package com.velvovia.security;

import com.velvovia.model.Station;
import com.velvovia.model.util.StationUtils;
import com.velvovia.security.util.SecurityGeneral;

import java.io.File;

public class YopeguSecurityController extends SecurityController {

	static final String LOG_TAG = "YopeguSecurityController";

	File fileToEncrypt;
	File fileToDecrypt;
	String filePathToEncrypt;

	String passphrase;

	// ENCRYPTER

	public void encryptAudioFileFromStation(Station stationToEncrypt) {
		try {
			fileToEncrypt = getStationFileFromStationToEncrypt(stationToEncrypt);
			passphrase = SecurityGeneral.createPassphraseForStation(stationToEncrypt);
			// If the station is not on the device or no passphrase is produced, nothing runs and
			// no callback fires.
			if (fileToEncrypt != null && passphrase != null) {
				encryptAudioFile(fileToEncrypt, passphrase);
			}
		} catch (NullPointerException npe) {
			// Missing user or station data is reported as a failed encryption
			securityControllerCallbacks.stationEncrypted(false);
		}
	}

	// DECRYPTER

	public void decryptAudioFileFromStation(Station stationToDecrypt) {
		try {
			fileToDecrypt = getStationFileFromStationToDecrypt(stationToDecrypt);
			passphrase = SecurityGeneral.createPassphraseForStation(stationToDecrypt);
			decryptAudioFile(fileToDecrypt, passphrase);
		} catch (NullPointerException npe) {
			// Missing user, station data or file is reported as a failed decryption
			securityControllerCallbacks.stationDecrypted(false);
		}
	}

	// UTILS
	private File getStationFileFromStationToEncrypt(Station stationToEncrypt) {
		// Returns null when the station audio is not on the device.
		File stationFile = null;
		// Check if station is in device
		if (StationUtils.stationIsInDevice(stationToEncrypt)) {
			String filePathToEncrypt = StationUtils.getFilePathFromStationAudioFile(stationToEncrypt);
			stationFile = new File(filePathToEncrypt);
		}

		return stationFile;
	}

	private File getStationFileFromStationToDecrypt(Station stationToDecrypt) {
		File stationFile = null;
		// Check if station is in device
		if (StationUtils.stationIsInDevice(stationToDecrypt)) {
			// Decryption reads the encrypted copy: for audio at /x/a.mp3 the file used is
			// /x/a.mp3-enc.
			String filePathToDecrypt = StationUtils.getFilePathFromStationAudioFile(stationToDecrypt) + "-enc";
			stationFile = new File(filePathToDecrypt);
		}

		return stationFile;
	}
}
