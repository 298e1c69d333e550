/*
 * Formats date-time strings through three shared SimpleDateFormat patterns. parseDateTime turns a
 * null or unparsable input into the current time, so formatDate and formatTime still return text.
 */
package com.cw.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {
	public static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:SS");
	public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

	/**
	 * True for null or zero length.
	 */
	public static boolean isEmpty(String str) {
		return (str == null || str.length() == 0 || "".equals(str)) ? true : false;
	}

	public static String formatTime(String dateTime) {
		final Date date = parseDateTime(dateTime);
		return TIME_FORMAT.format(date);
	}

	public static String formatDate(String dateTime) {
		final Date date = parseDateTime(dateTime);
		return DATE_FORMAT.format(date);
	}

	/**
	 * For example, formatDate(null) parses to now and returns today's date in yyyy-MM-dd form.
	 */
	public static Date parseDateTime(final String dateTime) {
		Date date;
		if (dateTime == null) {
			date = new Date();
		} else {
			try {
				date = DATE_TIME_FORMAT.parse(dateTime);
			} catch (Exception e) {
				date = new Date();
			}
		}
		return date;
	}
}
