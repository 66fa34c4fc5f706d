package com.velvovia.util;

import java.text.Normalizer;
import java.util.Locale;

public class StringUtil {

	/**
	 * Drops the diacritics: "Zürich" gives "Zurich", "Málaga" gives "Malaga".
	 */
	public static String normalizeString(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll(
				"\\p{InCombiningDiacriticalMarks}+", "");
	}

	/**
	 * 45 gives "45 min", 90 gives "1 h 30 min".
	 */
	public static String transformMinutesIntoTime(int minutes) {
		int hours = minutes / 60;
		int restOfMinutes = minutes % 60;
		if (hours > 0) {
			return hours + " h " + restOfMinutes + " min";
		}
		return restOfMinutes + " min";
	}

	/**
	 * Milliseconds as "m:ss", or "h:mm:ss" from one hour on: 95000 gives "1:35".
	 */
	public static String transformDurationIntIntoTimeString(int milliseconds) {
		int totalSeconds = milliseconds / 1000;
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds % 3600) / 60;
		int seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}

	public static String extract20CharactersFromString(String text) {
		if (text.length() <= 20) {
			return text;
		}
		return text.substring(0, 20);
	}

	/**
	 * The number in a price text: "2,99 €" and "€2.99" both give 2.99. A text without a number
	 * gives 0.
	 */
	public static float extractNumberFromString(String text) {
		if (text == null) {
			return 0;
		}
		String number = text.replaceAll("[^0-9.,]", "").replace(',', '.');
		try {
			return Float.parseFloat(number);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

}
