/*
 * Converts between Date and text through Joda-Time patterns, falling back to the standard pattern
 * when the given one is blank. It also has two epoch-millisecond helpers: one gives a time four
 * hours ahead, the other compares two timestamps.
 */
package com.rentedex.ctp.actuator.util;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeUtil {

    /**
     * 标准格式
     */
    private static final String STANDRD_FORMAT="yyyy-MM-dd HH:mm:ss";

    /**
     * 字符串转时间
     */
    public static Date strToDate(String dateTimeStr, String formatStr){
        // A null or blank pattern becomes the standard pattern, so callers may pass null.
        formatStr = checkFormatStr(formatStr);
        DateTimeFormatter dateTimeFormat = DateTimeFormat.forPattern(formatStr);
        // Joda throws IllegalArgumentException when the text does not match the pattern.
        DateTime dateTime = dateTimeFormat.parseDateTime(dateTimeStr);
        return dateTime.toDate();
    }

    /**
     * 时间转字符串
     */
    public static String dateToStr(Date date, String formatStr){
        if(StringUtils.isBlank(formatStr)) formatStr = STANDRD_FORMAT;
        formatStr = checkFormatStr(formatStr);
        // Joda treats a null date as the current instant.
        DateTime dateTime = new DateTime(date);
        return dateTime.toString(formatStr);
    }

    private static String checkFormatStr(String formatStr){
        if(org.apache.commons.lang3.StringUtils.isBlank(formatStr))  formatStr=STANDRD_FORMAT;
        return formatStr;
    }

    /**
     * Gives epoch milliseconds for four hours after now, in the default time zone's calendar.
     */
    public static Long addDate(){
        Calendar nowTime = Calendar.getInstance();
        nowTime.add(Calendar.HOUR_OF_DAY,4);
        return nowTime.getTime().getTime();
    }
    /**
     * Equal values count as true; a null argument throws NullPointerException when unboxed.
     */
    public static boolean compareDate(Long dateLong1, Long dateLong2){
        if(dateLong1>=dateLong2){
            return true;
        }
        return false;
    }
}
