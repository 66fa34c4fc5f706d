package com.velvovia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String createCurrentDateInString() {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
	}

	/**
	 * Seconds from the first date to the second, both made by createCurrentDateInString. Returns
	 * 0 when either does not parse.
	 */
	public static long substractTwoDatesInSeconds(String from, String to) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		try {
			Date fromDate = dateFormat.parse(from);
			Date toDate = dateFormat.parse(to);
			return (toDate.getTime() - fromDate.getTime()) / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

}
