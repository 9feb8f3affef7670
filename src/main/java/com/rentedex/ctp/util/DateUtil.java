package com.rentedex.ctp.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具：当前时间、按格式转换（服务器时区）。
 * 缺省日期格式 yyyy-MM-dd，缺省日期时间格式（"19 位"）yyyy-MM-dd HH:mm:ss。
 */
public final class DateUtil {
	public static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd";
	public static final String DEFAULT_DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String DATETIME_WITHOUT_SECOND_PATTERN = "yyyy-MM-dd HH:mm";

	private DateUtil() {
	}

	public static Date newDate() {
		return new Date();
	}

	public static Date currentDate() {
		return new Date();
	}

	public static Timestamp currentTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	public static String currentDateString(String pattern) {
		return format(new Date(), pattern);
	}

	/** 当前时间，yyyy-MM-dd HH:mm:ss */
	public static String currentDateDefaultString() {
		return format(new Date(), DEFAULT_DATETIME_PATTERN);
	}

	public static String get19DateAndTime() {
		return format(new Date(), DEFAULT_DATETIME_PATTERN);
	}

	public static String getStandard19DateAndTime(Date date) {
		return format(date, DEFAULT_DATETIME_PATTERN);
	}

	/** yyyy-MM-dd HH:mm:ss 解析，失败返回 null */
	public static Date getByStandard19DateAndTime(String s) {
		try {
			return parse(s, DEFAULT_DATETIME_PATTERN);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 当前时间，yyyy-MM-dd HH:mm */
	public static String getDateAndTime() {
		return getDateAndTime(new Date());
	}

	public static String getDateAndTime(Date date) {
		return format(date, DATETIME_WITHOUT_SECOND_PATTERN);
	}

	/** 当前日期按 pattern 的字符串 */
	public static String getDate(String pattern) {
		return format(new Date(), pattern);
	}

	public static String getDate(Date date, String pattern) {
		return format(date, pattern);
	}

	public static String formatDate(Date date) {
		return format(date, DEFAULT_DATE_PATTERN);
	}

	public static String formatDateTime(Date date) {
		return format(date, DEFAULT_DATETIME_PATTERN);
	}

	/** yyyy-MM-dd */
	public static String format(Date date) {
		return format(date, DEFAULT_DATE_PATTERN);
	}

	public static String format(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date parse(String s, String pattern) throws ParseException {
		if (s == null) {
			throw new ParseException("null", 0);
		}
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setLenient(false);
		return f.parse(s.trim());
	}

	/** 按长度识别：yyyy-MM-dd、yyyy-MM-dd HH:mm、yyyy-MM-dd HH:mm:ss（"/" 也可作日期分隔符） */
	public static Date parse(String s) throws ParseException {
		if (s == null) {
			throw new ParseException("null", 0);
		}
		String v = s.trim().replace('/', '-');
		if (v.indexOf(' ') < 0) {
			return parse(v, DEFAULT_DATE_PATTERN);
		}
		int colons = v.length() - v.replace(":", "").length();
		if (v.indexOf('.') > 0) {
			return parse(v, "yyyy-MM-dd HH:mm:ss.S");
		}
		return parse(v, colons >= 2 ? DEFAULT_DATETIME_PATTERN : DATETIME_WITHOUT_SECOND_PATTERN);
	}

	/** 同 parse(String)，失败返回 null */
	public static Date toDate(String s) {
		try {
			return parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Timestamp parseTimestamp(String s) throws ParseException {
		return new Timestamp(parse(s).getTime());
	}

	public static Timestamp parseTimestamp(String s, String pattern) throws ParseException {
		return new Timestamp(parse(s, pattern).getTime());
	}

	private static int get(Date date, int field) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(field);
	}

	public static int getYear() {
		return getYear(new Date());
	}

	public static int getYear(Date date) {
		return get(date, Calendar.YEAR);
	}

	/** 月份，1-12 */
	public static int getMonth() {
		return getMonth(new Date());
	}

	public static int getMonth(Date date) {
		return get(date, Calendar.MONTH) + 1;
	}

	/** 当月第几天 */
	public static int getDay() {
		return getDay(new Date());
	}

	public static int getDay(Date date) {
		return get(date, Calendar.DAY_OF_MONTH);
	}

	/** date1 早于 date2 的天数（按日历日；date1 晚时为负） */
	public static int beforeDays(Date date1, Date date2) {
		Calendar c1 = dayStart(date1);
		Calendar c2 = dayStart(date2);
		long ms = c2.getTimeInMillis() + c2.get(Calendar.DST_OFFSET) - c1.getTimeInMillis() - c1.get(Calendar.DST_OFFSET);
		return (int) Math.round(ms / 86400000.0);
	}

	private static Calendar dayStart(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	public static Date addDay(Date date, int days) {
		return add(date, Calendar.DATE, days);
	}

	public static Date addMonth(Date date, int months) {
		return add(date, Calendar.MONTH, months);
	}

	public static Date addYear(Date date, int years) {
		return add(date, Calendar.YEAR, years);
	}

	private static Date add(Date date, int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, amount);
		return c.getTime();
	}
}
