/*
 * Builds maps of Timestamp boundaries for reporting periods: the day, week and month around a
 * given or current time, a fixed quarter of a year, or a span parsed from two strings. Callers
 * read the results by fixed keys such as "BeginOfMonth" and "EndOfMonth". Month, day and quarter
 * bounds are built here from GregorianCalendar fields in the default time zone. Week bounds, and
 * every bound in the no-argument getStatDate, come from Datetimes.
 */
package com.rentedex.ctp.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StatUtil {

    private final static Log log = LogFactory.getLog(StatUtil.class);
    /**
     * 获取当前日期所在月、周、日的起止时间
     *
     * @return Map<String, Timestamp>
     */
    public static Map<String, Timestamp> getDefaultStatDate() {

        // Passing null makes getStatDate use the current time.
        Map<String, Timestamp> defaultMap = getStatDate(null);

        return defaultMap;
    }

    public static Map<String, Timestamp> getStatDate(String dateStr) {

        Calendar cal = new GregorianCalendar();

        Date date = null;
        if (dateStr != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd hh:mm:ss");
            try {
                date = dateFormat.parse(dateStr);
            } catch (ParseException e) {
                log.error(e.getMessage(), e);
            }
        }
        // A null string or one that fails to parse falls back to the current time, so the method
        // always returns a full map.
        if (date == null) {
            date = new Date();
        }
        cal.setTime(date);

        int dayofmonth = cal.get(Calendar.DAY_OF_MONTH);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        // getActualMaximum gives the real last day of this month, such as 29 for February in a
        // leap year, so the month end lands on that day at 23:59:59.
        int daysofmonth = cal.getActualMaximum(Calendar.DATE);

        // 月起止时间
        Calendar cal2 = new GregorianCalendar(year, month, 1, 0, 0, 0);
        // End bounds are built at 23:59:59 with zero milliseconds, since the field constructor
        // sets only the given fields and clears the rest.
        Calendar cal3 = new GregorianCalendar(year, month, daysofmonth, 23, 59,
                59);

        Date date2 = cal2.getTime();
        Date date3 = cal3.getTime();
        // 周起止时间
        Date date4 = Datetimes.getFirstDayInWeek(date);
        // Week bounds come from Datetimes rather than the calendar arithmetic used for month and
        // day.
        Date date5 = Datetimes.getLastDayInWeek(date);

        // 日起止时间
        Calendar cal6 = new GregorianCalendar(year, month, dayofmonth, 0, 0, 0);
        // Day bounds reuse the year, month and day of the parsed date and drop its time of day.
        Calendar cal7 = new GregorianCalendar(year, month, dayofmonth, 23, 59,
                59);
        Date date6 = cal6.getTime();
        Date date7 = cal7.getTime();

        Timestamp stamp2 = new Timestamp(date2.getTime());
        Timestamp stamp3 = new Timestamp(date3.getTime());
        Timestamp stamp4 = new Timestamp(date4.getTime());
        Timestamp stamp5 = new Timestamp(date5.getTime());
        Timestamp stamp6 = new Timestamp(date6.getTime());
        Timestamp stamp7 = new Timestamp(date7.getTime());

        // Six keys: BeginOf and EndOf for Month, Week and Day.
        Map<String, Timestamp> map = new HashMap<String, Timestamp>();
        map.put("BeginOfMonth", stamp2);
        map.put("EndOfMonth", stamp3);
        map.put("BeginOfWeek", stamp4);
        map.put("EndOfWeek", stamp5);
        map.put("BeginOfDay", stamp6);
        map.put("EndOfDay", stamp7);
        return map;

    }

    public static Map getSpecificDate(String startStr, String endStr) {
        if (startStr == null || endStr == null)
            return null;

        // This parser uses HH, the 0-23 hour field, unlike getStatDate's pattern; a null or
        // unparsable bound returns null instead of a map.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        Date date1 = null;
        Date date2 = null;
        Map<String, Timestamp> map = new HashMap<String, Timestamp>();
        try {
            date1 = dateFormat.parse(startStr);
            // Both strings must parse; the order of start and end is not checked.
            date2 = dateFormat.parse(endStr);
        } catch (ParseException e) {
            log.error(e.getMessage(), e);
            return null;
        }

        Timestamp stamp1 = new Timestamp(date1.getTime());
        Timestamp stamp2 = new Timestamp(date2.getTime());

        map.put("BeginOfTime", stamp1);
        map.put("EndOfTime", stamp2);

        return map;
    }

    /**
     * 根据一年当中的第几季度，获得起止时间，将其放入map返回
     *
     * @param year
     *            年份
     * @param quarter
     *            季度(1-4)
     *
     * @return map
     */

    public static Map getQuarterDate(int year, int quarter) {
        // Any quarter outside 1 to 4 returns null before a calendar is built.
        if (quarter != 1 && quarter != 2 && quarter != 3 && quarter != 4)
            return null;

        Calendar cal1 = null;
        Calendar cal2 = null;
        Map<String, Timestamp> map = new HashMap<String, Timestamp>();
        switch (quarter) {
        case 1:
            // 第一季度时间
            cal1 = new GregorianCalendar(year, 0, 1, 0, 0, 0);
            // Months are zero-based in GregorianCalendar, so quarter 1 runs from day 1 of month 0
            // (January) to day 31 of month 2 (March), 23:59:59.
            cal2 = new GregorianCalendar(year, 2, 31, 23, 59, 59);
            break;

        case 2:
            // 第二季度时间
            cal1 = new GregorianCalendar(year, 3, 1, 0, 0, 0);
            cal2 = new GregorianCalendar(year, 5, 30, 23, 59, 59);
            break;

        case 3:
            // 第三季度时间
            cal1 = new GregorianCalendar(year, 6, 1, 0, 0, 0);
            // Quarter 3 covers months 6 to 8, July through September, and ends on day 30.
            cal2 = new GregorianCalendar(year, 8, 30, 23, 59, 59);
            break;

        case 4:
            // 第四季度时间
            cal1 = new GregorianCalendar(year, 9, 1, 0, 0, 0);
            cal2 = new GregorianCalendar(year, 11, 31, 23, 59, 59);
            break;
        }

        Date date1 = cal1.getTime();
        Date date2 = cal2.getTime();

        Timestamp stamp1 = new Timestamp(date1.getTime());
        Timestamp stamp2 = new Timestamp(date2.getTime());

        map.put("BeginOfQuarter", stamp1);
        map.put("EndOfQuarter", stamp2);

        return map;
    }

    /**
     * Fills eight keys for the current moment, each taken from a Datetimes helper, including the
     * quarter bounds that getStatDate(String) does not provide.
     */
    public static Map getStatDate() {
        Date today = new Date();

        Timestamp beginOfDay = new Timestamp(
                Datetimes.getTodayFirstTime().getTime());
        Timestamp endOfDay = new Timestamp(Datetimes.getTodayLastTime().getTime());
        Timestamp beginOfWeek = new Timestamp(
                Datetimes.getFirstDayInWeek(today).getTime());
        Timestamp endOfWeek = new Timestamp(Datetimes.getLastDayInWeek(today)
                .getTime());
        Timestamp beginOfMonth = new Timestamp(
                Datetimes.getFirstDayInMonth(today).getTime());
        Timestamp endOfMonth = new Timestamp(
                Datetimes.getLastDayInMonth(today).getTime());
        Timestamp beginOfQuarter = new Timestamp(
                Datetimes.getFirstDayInSeason(today).getTime());
        Timestamp endOfQuarter = new Timestamp(
                Datetimes.getLastDayInSeason(today).getTime());

        Map<String, Timestamp> map = new HashMap<String, Timestamp>();
        map.put("BeginOfDay", beginOfDay);
        map.put("EndOfDay", endOfDay);
        map.put("BeginOfWeek", beginOfWeek);
        map.put("EndOfWeek", endOfWeek);
        map.put("BeginOfMonth", beginOfMonth);
        map.put("EndOfMonth", endOfMonth);
        map.put("BeginOfQuarter", beginOfQuarter);
        map.put("EndOfQuarter", endOfQuarter);

        return map;

    }

}
