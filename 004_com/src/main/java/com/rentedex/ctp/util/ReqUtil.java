/*
 * Reads HTTP request parameters as strings, numbers, booleans or arrays, falling back to a default
 * when the parameter is missing. The typed readers all go through getString and pass the default
 * as text, so a missing parameter is parsed back into the default. Text that fails to parse is
 * logged and replaced by the default.
 */
package com.rentedex.ctp.util;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class ReqUtil {
	private final static Logger logger = Logger.getLogger(ReqUtil.class);

	public static String getString(HttpServletRequest req, String name) {
		return getString(req, name, null);
	}

	public static int getInt(HttpServletRequest req, String name) {
		return getInt(req, name, 0);
	}

	public static long getLong(HttpServletRequest req, String name) {
		return getLong(req, name, 0l);
	}

	public static boolean getBoolean(HttpServletRequest req, String name) {
		return getBoolean(req, name, false);
	}

	public static int getInt(HttpServletRequest req, String name, int defaultVal) {
		int val = defaultVal;
		// A missing parameter yields String.valueOf(defaultVal), which parses cleanly; a present
		// but bad value such as "abc" or "" throws below and leaves val at defaultVal.
		String begindt = getString(req, name, String.valueOf(defaultVal));
		try {
			val = Integer.parseInt(begindt);
		}catch (NumberFormatException e) {
			logger.error(e);
		}
		return val;
	}

	public static long getLong(HttpServletRequest req, String name, long defaultVal) {
		long val = defaultVal;
		String begindt = getString(req, name, String.valueOf(defaultVal));
		try {
			val = Long.parseLong(begindt);
		}catch (NumberFormatException e) {
			logger.error(e);
		}
		return val;
	}

	public static boolean getBoolean(HttpServletRequest req, String name, boolean defaultVal) {
		boolean val = defaultVal;
		String begindt = getString(req, name, String.valueOf(defaultVal));
		try {
			// Boolean.parseBoolean never throws, so the catch is never reached: only "true" in any
			// case gives true, and a present "yes" gives false even when defaultVal is true.
			val = Boolean.parseBoolean(begindt);
		}catch (NumberFormatException e) {
			logger.error(e);
		}
		return val;
	}

	public static String getString(HttpServletRequest req, String name, String defaultVal) {
		String val = defaultVal;
		// An empty parameter value is returned as "", not replaced by the default; only an absent
		// parameter uses defaultVal.
		String begindt = req.getParameter(name);
		if (begindt != null) {
			val = begindt;
		}
		return val;
	}

	public static String[] getArray(HttpServletRequest req, String name) {
		// Returns null, not an empty array, when the parameter is absent.
		String[] arr = req.getParameterValues(name);
		return arr;
	}

	/**
	 * 获取表单中的数字型数组，如果以改名称拿到的数组为空，返回空数组
	 */
	public static int[] getIntArray(HttpServletRequest req, String name) {
		String[] arr = req.getParameterValues(name);
		int[] iArr = new int[0];
		if (arr != null && arr.length > 0) {
			iArr = new int[arr.length];
			int index = 0;
			for (String string : arr) {
				try {
					// index advances only on a successful parse, so bad entries are skipped and
					// the copy below trims the unused tail: ["1","x","3"] gives [1, 3].
					iArr[index] = Integer.parseInt(string);
					index ++;
				}catch (NumberFormatException e) {
					logger.error(e);
				}
			}
			iArr = Arrays.copyOf(iArr, index);
		}
		return iArr;
	}

	/**
	 * 获取表单中的数字型数组，如果以改名称拿到的数组为空，返回空数组
	 */
	public static long[] getLongArray(HttpServletRequest req, String name) {
		String[] arr = req.getParameterValues(name);
		long[] iArr = new long[0];
		if (arr != null && arr.length > 0) {
			iArr = new long[arr.length];
			int index = 0;
			for (String string : arr) {
				try {
					iArr[index] = Long.parseLong(string);
					index ++;
				}catch (NumberFormatException e) {
					logger.error(e);
				}
			}
			iArr = Arrays.copyOf(iArr, index);
		}
		return iArr;
	}
}
