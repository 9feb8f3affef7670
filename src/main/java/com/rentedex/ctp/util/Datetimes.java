package com.rentedex.ctp.util;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.logging.Log;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;

/**
 * 日期的格式化、解析与加减。
 * format/parse 按客户时区（时区功能开启时，见 TimeZoneUtil），*NoTimeZone 按服务器时区。
 * 一天的开始为 00:00:00.000，结束为 23:59:59.000；一周从周一开始。
 */
public class Datetimes {
	private static final Log log = CtpLogFactory.getLog(Datetimes.class);

	public static final String datePattern = "yyyy-MM-dd";
	public static final String datetimePattern = "yyyy-MM-dd HH:mm:ss";
	public static final String datetimeWithoutSecondPattern = "yyyy-MM-dd HH:mm";

	private static Method isEnableMethod;
	private static Method customerTimeZoneMethod;

	static {
		// TimeZoneUtil is looked up by reflection, as JSONUtil does, so this class loads without it.
		try {
			Class<?> c = Class.forName("com.rentedex.ctp.util.TimeZoneUtil");
			isEnableMethod = c.getMethod("isEnable");
			customerTimeZoneMethod = c.getMethod("getCustomerTimeZone");
		} catch (Throwable e) {
			log.debug(e.getMessage());
		}
	}

	protected Datetimes() {
	}

	/** 客户时区；时区功能未开启或取不到时为服务器时区 */
	static TimeZone getTimeZone() {
		if (isEnableMethod != null) {
			try {
				if (Boolean.TRUE.equals(isEnableMethod.invoke(null))) {
					TimeZone tz = (TimeZone) customerTimeZoneMethod.invoke(null);
					if (tz != null) {
						return tz;
					}
				}
			} catch (Throwable e) {
				log.debug(e.getMessage());
			}
		}
		return TimeZone.getDefault();
	}

	public static String format(Date date, String pattern, Locale locale) {
		return format(date, pattern, locale, getTimeZone());
	}

	public static String format(Date date, String pattern, TimeZone timeZone) {
		return format(date, pattern, Locale.getDefault(), timeZone == null ? TimeZone.getDefault() : timeZone);
	}

	public static String format(Date date, String pattern) {
		return format(date, pattern, Locale.getDefault(), getTimeZone());
	}

	public static String formatNoTimeZone(Date date, String pattern) {
		return format(date, pattern, Locale.getDefault(), TimeZone.getDefault());
	}

	private static String format(Date date, String pattern, Locale locale, TimeZone tz) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat f = new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale);
		f.setTimeZone(tz);
		return f.format(date);
	}

	public static String formatDate(Date date) {
		return format(date, datePattern);
	}

	public static String formatDatetime(Date date) {
		return format(date, datetimePattern);
	}

	public static String formatDatetimeWithoutSecond(Date date) {
		return format(date, datetimeWithoutSecondPattern);
	}

	/** 按资源 common.date.pattern 的格式（取不到时 yyyy-MM-dd） */
	public static String formateToLocaleDate(Date date) {
		String pattern = ResourceUtil.getString("common.date.pattern");
		return format(date, "common.date.pattern".equals(pattern) ? datePattern : pattern, Locale.getDefault());
	}

	/**
	 * 按 pattern 解析，失败（含 null、空串）返回 null
	 */
	public static Date parse(String source, String pattern) {
		return parse(source, getTimeZone(), pattern);
	}

	public static Date parseNoTimeZone(String source, String pattern) {
		return parse(source, TimeZone.getDefault(), pattern);
	}

	public static Date parse(String source, TimeZone tz, String pattern) {
		if (source == null || source.trim().length() == 0) {
			return null;
		}
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setLenient(false);
		f.setTimeZone(tz == null ? TimeZone.getDefault() : tz);
		try {
			return f.parse(source.trim());
		} catch (ParseException e) {
			log.warn("日期解析失败: " + source + " [" + pattern + "]");
			return null;
		}
	}

	/**
	 * 自动识别 yyyy-MM-dd、yyyy-MM-dd HH:mm、yyyy-MM-dd HH:mm:ss（"/" 也可作日期分隔符）
	 */
	public static Date parse(String source) {
		if (source == null || source.trim().length() == 0) {
			return null;
		}
		String s = source.trim().replace('/', '-');
		int colons = s.length() - s.replace(":", "").length();
		if (s.indexOf(' ') < 0) {
			return parse(s, datePattern);
		}
		if (s.indexOf('.') > 0) {
			return parse(s, "yyyy-MM-dd HH:mm:ss.S");
		}
		return parse(s, colons >= 2 ? datetimePattern : datetimeWithoutSecondPattern);
	}

	public static Date parseDate(String source) {
		return parse(source, datePattern);
	}

	public static Date parseDatetime(String source) {
		return parse(source, datetimePattern);
	}

	public static Date parseDatetimeWithoutSecond(String source) {
		return parse(source, datetimeWithoutSecondPattern);
	}

	public static Timestamp parseTimestamp(String source) {
		Date d = parse(source);
		return d == null ? null : new Timestamp(d.getTime());
	}

	/** "yyyy-MM-dd" 补成当天开始 "yyyy-MM-dd 00:00:00" */
	public static String getFirstTimeStr(String date) {
		return date == null ? null : date.trim() + " 00:00:00";
	}

	/** "yyyy-MM-dd" 补成当天结束 "yyyy-MM-dd 23:59:59" */
	public static String getLastTimeStr(String date) {
		return date == null ? null : date.trim() + " 23:59:59";
	}

	private static Calendar calendar(Date date) {
		Calendar c = Calendar.getInstance(getTimeZone());
		c.setTime(date == null ? new Date() : date);
		return c;
	}

	private static Date first(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private static Date last(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public static Date getTodayFirstTime() {
		return getTodayFirstTime(new Date());
	}

	public static Date getTodayFirstTime(Date date) {
		return first(calendar(date));
	}

	public static Date getTodayLastTime() {
		return getTodayLastTime(new Date());
	}

	public static Date getTodayLastTime(Date date) {
		return last(calendar(date));
	}

	/** 日期文本（见 parse(String)）那天的开始；空白或解析不了时为 null */
	public static Date getTodayFirstTime(String date) {
		Date d = parse(date);
		return d == null ? null : getTodayFirstTime(d);
	}

	/** 日期文本（见 parse(String)）那天的结束；空白或解析不了时为 null */
	public static Date getTodayLastTime(String date) {
		Date d = parse(date);
		return d == null ? null : getTodayLastTime(d);
	}

	public static Date getLastTime(Date date) {
		return getTodayLastTime(date);
	}

	/** 本周周一 00:00:00 */
	public static Date getFirstDayInWeek(Date date) {
		Calendar c = calendar(date);
		int dow = c.get(Calendar.DAY_OF_WEEK);
		c.add(Calendar.DATE, -((dow + 5) % 7));
		return first(c);
	}

	/** 本周周日 23:59:59 */
	public static Date getLastDayInWeek(Date date) {
		Calendar c = calendar(getFirstDayInWeek(date));
		c.add(Calendar.DATE, 6);
		return last(c);
	}

	public static Date getFirstDayInMonth(Date date) {
		Calendar c = calendar(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return first(c);
	}

	public static Date getLastDayInMonth(Date date) {
		Calendar c = calendar(date);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return last(c);
	}

	/** 本季度第一天 00:00:00（季度为 1-3、4-6、7-9、10-12 月） */
	public static Date getFirstDayInSeason(Date date) {
		Calendar c = calendar(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
		return first(c);
	}

	public static Date getLastDayInSeason(Date date) {
		Calendar c = calendar(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3 + 2);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return last(c);
	}

	public static Date getFirstDayInYear(Date date) {
		Calendar c = calendar(date);
		c.set(Calendar.DAY_OF_YEAR, 1);
		return first(c);
	}

	public static Date getLastDayInYear(Date date) {
		Calendar c = calendar(date);
		c.set(Calendar.MONTH, Calendar.DECEMBER);
		c.set(Calendar.DAY_OF_MONTH, 31);
		return last(c);
	}

	private static Date add(Date date, int field, int amount) {
		Calendar c = calendar(date);
		c.add(field, amount);
		return c.getTime();
	}

	public static Date addMinute(Date date, int minutes) {
		return add(date, Calendar.MINUTE, minutes);
	}

	public static Date addDate(Date date, int days) {
		return add(date, Calendar.DATE, days);
	}

	/** 月末日期加月时落到目标月的最后一天，如 1 月 31 日加一月为 2 月 28/29 日 */
	public static Date addMonth(Date date, int months) {
		return add(date, Calendar.MONTH, months);
	}

	public static Date addYear(Date date, int years) {
		return add(date, Calendar.YEAR, years);
	}
}
