/*
 * Holds date pattern strings used across the code, plus factory methods that build a new
 * SimpleDateFormat or DateFormat on each call, so a caller of a method gets a formatter of its
 * own. Several constants hold the same pattern text under different names.
 */
package com.rentedex.ctp.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatFactory {

	public static final String datetimeStyle = "yyyy-MM-dd HH:mm:ss";
	public static final String datetimeStyleNoSeparator = "yyyyMMddHHmmss";
	public static final String dateStyle = "yyyy-MM-dd";
	public static final String dateStyleWithoutYear = "MM-dd";
	public static final String datetimeStartWithMonthStyle = "MM-dd HH:mm";
	public static final String datetimeWithoutSecondStyle = "yyyy-MM-dd HH:mm";
	public static final String datetimeAllStyle = "yyyy-MM-dd HH:mm:ss.S";

	private static final String datetimeCSTStyle = "EEE MMM dd HH:mm:ss Z yyyy";
	
	/**
	 * RFC 822 & 2822 日期格式化串
	 * <p><blockquote><pre>
	 * "EEE', 'dd' 'MMM' 'yyyy' 'HH:mm:ss' 'Z"
	 * </pre></blockquote>
	 */
	public static final String RFC822_PATTERN = "EEE', 'dd' 'MMM' 'yyyy' 'HH:mm:ss' 'Z";
    /**
     * 基于 javascript padLeft 规则 : yyyy-MM-dd HH:mm:ss
     */
	public static final String YEAR_MONTH_DAY_HOUR_MINUTE_SECOND_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 基于 javascript padLeft 规则 : yyyy-MM-dd HH:mm
     */
	public static final String YEAR_MONTH_DAY_HOUR_MINUTE_PATTERN = "yyyy-MM-dd HH:mm";
    /**
     * 基于 javascript padLeft 规则 : yyyy-MM-dd
     */
	public static final String YEAR_MONTH_DAY_PATTERN = "yyyy-MM-dd";

	/**
	 * 基于 javascript padLeft 规则 : HH:mm:ss
	 */
	public static final String HOUR_MINUTE_SECOND_PATTERN = "HH:mm:ss";

	/**
	 * 基于 javascript padLeft 规则 : yyyy-MM-dd HH:mm
	 */
	public static final String YMDHMS_PATTERN = "yyyy-MM-dd HH:mm";

	/**
	 * Built with Locale.US so that the EEE day names and MMM month names are English whatever the
	 * default locale is. This one static instance is shared by every caller that uses the field.
	 */
	public static final SimpleDateFormat cstDateFormatter = new SimpleDateFormat(datetimeCSTStyle, Locale.US);

    protected static SimpleDateFormat getSimpleDateFormat() {

        // With no pattern, SimpleDateFormat uses the default locale's short date and time pattern.
        return new SimpleDateFormat();
    }

    protected static SimpleDateFormat getSimpleDateFormat(String dateStyle) {
        return new SimpleDateFormat(dateStyle);
    }

    protected static DateFormat getFullDateInstance(Locale l) {
        return DateFormat.getDateInstance(DateFormat.FULL, l);
    }

    protected static DateFormat getDateInstance() {
        // The no-argument forms here use the default locale and the DEFAULT style.
        return DateFormat.getDateInstance();
    }

    protected static DateFormat getLongTimeInstance(Locale l) {
        return DateFormat.getTimeInstance(DateFormat.LONG, l);
    }

    protected static DateFormat getTimeInstance() {
        return DateFormat.getTimeInstance();
    }

    protected static DateFormat getDateTimeInstance() {
        return DateFormat.getDateTimeInstance();
    }

    protected static DateFormat getLongShortDateTimeInstance(Locale l) {
        // Long style for the date part and short style for the time part, in the given locale.
        return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, l);
    }

}
