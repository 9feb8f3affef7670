/*
 * Reads HTTP request parameters and converts them to strings, numbers, booleans or arrays, falling
 * back to a supplied or built-in default when a value is absent or blank. The single-value getters
 * all go through the three-argument getString, so they share its notion of "missing". The array
 * getters read every value of a repeated parameter and log, rather than throw, values that fail to
 * parse.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;

public class ReqUtil {

	private static final Log logger = CtpLogFactory.getLog(ReqUtil.class);
	
	/**
	 * Returns null when the parameter is absent or fails Strings.isNotBlank.
	 */
	public static String getString(HttpServletRequest request, String name) {
		return getString(request, name, null);
	}
	
	public static int getInt(HttpServletRequest request, String name) {
		// Built-in default is 0, so a missing parameter and an explicit "0" look the same to the
		// caller.
		return getInt(request, name, 0);
	}

	public static long getLong(HttpServletRequest request, String name) {
		return getLong(request, name, 0l);
	}
	
	public static boolean getBoolean(HttpServletRequest request, String name) {
		return getBoolean(request, name, false);
	}
	
	
	public static int getInt(HttpServletRequest request, String name, int defaultValue) {
		int result = defaultValue;

		// Passing the default as text means a missing parameter parses back to the default: absent
		// "page" with default 1 gives "1" and then 1. A present but non-numeric value such as
		// "abc" is logged and the default is kept.
		String text = getString(request, name, String.valueOf(defaultValue));
		
		try {
			result = Integer.parseInt(text);
		} catch(NumberFormatException e) {
			logger.error(e);
		}

		return result;
	}
	
	public static long getLong(HttpServletRequest request, String name, long defaultValue) {
		long result = defaultValue;

		String text = getString(request, name, String.valueOf(defaultValue));
		
		try {
			result = Long.parseLong(text);
		} catch(NumberFormatException e) {
			logger.error(e);
		}

		return result;
	}
	
	public static boolean getBoolean(HttpServletRequest request, String name, boolean defaultValue) {
		boolean result = defaultValue;

		String text = getString(request, name, String.valueOf(defaultValue));
		
		try {
			// Boolean.parseBoolean gives true only for "true" in any letter case, so a present
			// value like "yes" yields false even when the default is true.
			result = Boolean.parseBoolean(text);
		} catch(NumberFormatException e) {
			logger.error(e);
		}

		return result;
	}

	public static String getString(HttpServletRequest request, String name, String defaultValue) {
		String result = defaultValue;

		String paramValue = request.getParameter(name);
		// Only a value passing Strings.isNotBlank replaces the default; otherwise the default,
		// possibly null, is returned.
		if ( Strings.isNotBlank(paramValue) ) {
			result = paramValue;
		}
		
		return result;
	}
	
	public static String[] getArray(HttpServletRequest request, String name) {
		String[] values = request.getParameterValues(name);
		// Returns null, not an empty array, when the parameter is absent.
		return values;
	}
	
	public static int[] getIntArray(HttpServletRequest request, String name) {
		String[] strArray = request.getParameterValues(name);

		int[] result = new int[0];
		// Absent parameter gives an empty array, never null.
		if ( strArray != null && strArray.length > 0 ) {
			result = new int[strArray.length];
			int index = 0;
			for ( String i : strArray ) {
				try {
					result[index] = Integer.parseInt(i);
					// index advances only on a successful parse, so bad values are skipped without
					// leaving gaps.
					index++;
				} catch(NumberFormatException e) {
					logger.error(e);
				}
			}
			// Trims to the count actually parsed: ["1","x","3"] gives [1, 3].
			result = Arrays.copyOf(result, index);
		}

		return result;
	}

	public static long[] getLongArray(HttpServletRequest request, String name) {
		String[] strArray = request.getParameterValues(name);

		long[] result = new long[0];
		// Absent parameter gives an empty array, never null.
		if ( strArray != null && strArray.length > 0 ) {
			result = new long[strArray.length];
			int index = 0;
			for ( String i : strArray ) {
				try {
					result[index] = Long.parseLong(i);
					index++;
				} catch(NumberFormatException e) {
					logger.error(e);
				}
			}
		}

		return result;
	}
	
}
