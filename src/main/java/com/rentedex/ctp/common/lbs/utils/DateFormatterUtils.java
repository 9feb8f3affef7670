package com.rentedex.ctp.common.lbs.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date text of the location (LBS) records.
 */
public final class DateFormatterUtils {

	private DateFormatterUtils() {
	}

	/**
	 * Reads text in the given SimpleDateFormat pattern, in the server's time zone; null when the text
	 * does not match the pattern.
	 */
	public static Date strToDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
