/*
 * Treats a file as encrypted when its absolute path contains "-enc", and builds a passphrase tied
 * to one station and the logged-in Parse user.
 */
package com.velvovia.security.util;

import com.parse.ParseUser;
import com.velvovia.model.Station;

import java.io.File;

public class SecurityGeneral {

	public static boolean isFileEncrypted(File file) {
		if (file.getAbsolutePath().contains("-enc")) {
			return true;
		}
		return false;
	}

	/**
	 * Exact negation of isFileEncrypted, so any path without "-enc" counts as decrypted.
	 */
	public static boolean isFileDecrypted(File file) {
		if (file.getAbsolutePath().contains("-enc")) {
			return false;
		}
		return true;
	}

	/**
	 * Joins the station's object id, two fixed strings and the current Parse user's object id with
	 * "*" separators, so the result differs per station and per user.
	 */
	public static String createPassphraseForStation(Station station) {
		return station.getObjectId() + "*" + "PASSPHRASE_SECRET_1_PLACEHOLDER" + "*"
				+ "PASSPHRASE_SECRET_2_PLACEHOLDER" + "*" + ParseUser.getCurrentUser().getObjectId();
	}

}
