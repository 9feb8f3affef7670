/*
 * Static, argument-free functions that formula expressions can call for calendar values relative
 * to the current clock: the first and last days of the current, previous and next week, month,
 * quarter and year; today's date, time, year, quarter, month and day; and the start and end of
 * yesterday and tomorrow. Most read new Date() afresh, may shift it with Datetimes.addDate,
 * addMonth or addYear, find a boundary with a Datetimes helper or by string arithmetic, and format
 * it with Datetimes.formatNoTimeZone. Date results are strings such as yyyy-MM-dd, while the
 * date_dec_ methods return ints from DateUtil.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;

import java.util.Date;

public class FormulaDateFunction {
    /**
     * 本周第一天
     * @return
     */
    public static Object date_firstDay4ThisWeek() {
        // Datetimes.getFirstDayInWeek decides which weekday starts the week, and the yyyy-MM-dd
        // pattern keeps only the date part.
        Date curDate = new Date();
        Date firstDateInWeek = Datetimes.getFirstDayInWeek(curDate);
        return Datetimes.formatNoTimeZone(firstDateInWeek, "yyyy-MM-dd");
    }

    /**
     * 本周最后一天
     * @return
     */
    public static Object date_lastDay4ThisWeek() {
        Date curDate = new Date();
        Date lastDateInWeek = Datetimes.getLastDayInWeek(curDate);
        return Datetimes.formatNoTimeZone(lastDateInWeek, "yyyy-MM-dd");
    }

    /**
     * 本月的第一天
     * @return
     */
    public static Object date_firstDay4ThisMonth() {
        // The first day of a month needs no calculation, because formatting to yyyy-MM and
        // appending -01 gives it directly.
        String firstDataInMonth = Datetimes.formatNoTimeZone(new Date(), "yyyy-MM");
        return firstDataInMonth + "-01";
    }

    /**
     * 本月的最后一天
     * @return
     */
    public static Object date_lastDay4ThisMonth(){
        // Finds the last day by building the first day of the following month as text, parsing it,
        // and stepping back one day in milliseconds, so month lengths and leap years never have to
        // be known.
        Date curDate = new Date();
        String  yearvalue  = Datetimes.formatNoTimeZone(curDate, "yyyy");
        String  morthvalue  = Datetimes.formatNoTimeZone(curDate, "MM");
        // Month 07 gives vv 8, so ymd becomes yyyy-8-01, since the number is appended without zero
        // padding.
        Long vv = Long.parseLong(morthvalue) + 1;
        // There is no month 13, so December raises the year by one and resets vv to 1, giving
        // (year+1)-1-01.
        if("12".equals(morthvalue)){
            Long yearvaluelong = Long.parseLong(yearvalue) + 1 ;
            yearvalue = yearvaluelong.toString();
            vv = Long.parseLong("01");
        }
        String ymd = yearvalue+"-"+vv+"-01";

        Date cDate = Datetimes.parseNoTimeZone(ymd, "yyyy-MM-dd");
        // If parsing returns null, dd stays 0 and the result is the day before epoch time zero,
        // not an exception.
        long dd = 0l;
        if(cDate != null){
            dd = cDate.getTime();
        }
        // 3600*24*1000 is 86,400,000 ms, which is one day and fits in int before it is widened
        // against the long dd; the first of next month minus one day is this month's last day.
        return Datetimes.formatNoTimeZone(new Date(dd - 3600*24*1000), "yyyy-MM-dd");
    }

    /**
     * 本季度的第一天
     * @return
     */
    public static Object date_firstDay4ThisSeason() {
        Date curDate = new Date();
        Date firstDateInWeek = Datetimes.getFirstDayInSeason(curDate);
        return Datetimes.formatNoTimeZone(firstDateInWeek, "yyyy-MM-dd");
    }

    /**
     * 本季度的最后一天
     * @return
     */
    public static Object date_lastDay4ThisSeason() {
        Date curDate = new Date();
        Date lastDateInWeek = Datetimes.getLastDayInSeason(curDate);
        return Datetimes.formatNoTimeZone(lastDateInWeek, "yyyy-MM-dd");
    }

    /**
     * 本年度的第一天
     * @return
     */
    public static Object date_firstDay4ThisYear() {
        Date curDate = new Date();
        Date firstDateInWeek = Datetimes.getFirstDayInYear(curDate);
        return Datetimes.formatNoTimeZone(firstDateInWeek, "yyyy-MM-dd");
    }

    /**
     * 本年度的最后一天
     * @return
     */
    public static Object date_lastDay4ThisYear() {
        Date curDate = new Date();
        Date lastDateInWeek = Datetimes.getLastDayInYear(curDate);
        return Datetimes.formatNoTimeZone(lastDateInWeek, "yyyy-MM-dd");
    }

    /**
     * 上周的第一天
     * @return
     */
    public static Object date_firstDay4PreviousWeek() {
        // Moving back seven days lands inside the previous week, so the current-week helper can be
        // reused to get that week's first day.
        Date curDate = Datetimes.addDate(new Date(), -7);
        Date firstDateInWeek = Datetimes.getFirstDayInWeek(curDate);
        return Datetimes.formatNoTimeZone(firstDateInWeek, "yyyy-MM-dd");
    }

    /**
     * 上周的最后一天
     * @return
     */
    public static Object date_lastDay44PreviousWeek() {
        // Same seven-day shift as the method above, but it takes the week's last day.
        Date curDate = Datetimes.addDate(new Date(), -7);
        Date lastDateInWeek = Datetimes.getLastDayInWeek(curDate);
        return Datetimes.formatNoTimeZone(lastDateInWeek, "yyyy-MM-dd");
    }

    /**
     * 上个月的第一天
     * @return
     */
    public static Object date_firstDay4PreviousMonth() {
        // addMonth(-1) moves into the previous month, and only year and month are kept, so the
        // day-of-month the shift lands on doesn't matter.
        Date curDate = Datetimes.addMonth(new Date(), -1);
        String firstDataInMonth = Datetimes.formatNoTimeZone(curDate, "yyyy-MM");
        return firstDataInMonth + "-01";
    }

    /**
     * 上个月的最后一天
     * @return
     */
    public static Object date_lastDay4PreviousMonth(){
        // Same next-month-then-step-back steps as date_lastDay4ThisMonth, applied to a date one
        // month earlier; from January the shifted month is 12, so (year+1)-1-01 is built and the
        // day before it is returned.
        Date curDate = Datetimes.addMonth(new Date(), -1);;
        String  yearvalue  = Datetimes.formatNoTimeZone(curDate, "yyyy");
        String  morthvalue  = Datetimes.formatNoTimeZone(curDate, "MM");
        Long vv = Long.parseLong(morthvalue) + 1;
        if("12".equals(morthvalue)){
            Long yearvaluelong = Long.parseLong(yearvalue) + 1 ;
            yearvalue = yearvaluelong.toString();
            vv = Long.parseLong("01");
        }
        String ymd = yearvalue+"-"+vv+"-01";

        Date cDate = Datetimes.parseNoTimeZone(ymd, "yyyy-MM-dd");
        long dd = 0l;
        if(cDate != null){
            dd = cDate.getTime();
        }
        return Datetimes.formatNoTimeZone(new Date(dd - 3600*24*1000), "yyyy-MM-dd");
    }

    /**
     * 上个季度的第一天
     * @return
     */
    public static Object date_firstDay4PreviousSeason() {
        // Going back three months lands in the previous quarter, and the season helpers then give
        // that quarter's bounds.
        Date curDate = Datetimes.addMonth(new Date(), -3);
        Date firstDateInWeek = Datetimes.getFirstDayInSeason(curDate);
        return Datetimes.formatNoTimeZone(firstDateInWeek, "yyyy-MM-dd");
    }

    /**
     * 上个季度的最后一天
     * @return
     */
    public static Object date_lastDay4PreviousSeason() {
        Date curDate = Datetimes.addMonth(new Date(), -3);
        Date lastDateInWeek = Datetimes.getLastDayInSeason(curDate);
        return Datetimes.formatNoTimeZone(lastDateInWeek, "yyyy-MM-dd");
    }

    /**
     * 上一年的第一天
     * @return
     */
    public static Object date_firstDay4PreviousYear() {
        // addYear(-1) moves into last year, so getFirstDayInYear returns that year's first day.
        Date curDate = Datetimes.addYear(new Date(), -1);
        Date firstDateInWeek = Datetimes.getFirstDayInYear(curDate);
        return Datetimes.formatNoTimeZone(firstDateInWeek, "yyyy-MM-dd");
    }

    /**
     * 上年度的最后一天
     * @return
     */
    public static Object date_lastDay4PreviousYear() {
        Date curDate = Datetimes.addYear(new Date(), -1);
        Date lastDateInWeek = Datetimes.getLastDayInYear(curDate);
        return Datetimes.formatNoTimeZone(lastDateInWeek, "yyyy-MM-dd");
    }

    /**
     * 本年度
     * @return
     */
    public static int date_dec_thisYear() {
        // The date_dec_ methods return plain ints, not formatted strings.
        return DateUtil.getYear();
    }

    /**
     * 本季度
     * @return
     */
    public static int date_dec_thisSeason() {
        // The quarter comes from the month: subtracting 1 gives an index, and each run of three
        // indexes maps to one quarter, so a month value of 5 becomes 4 and returns 2.
        int month = date_dec_thisMonth() - 1;
        switch (month) {
            case 0:
            case 1:
            case 2: return 1;
            case 3:
            case 4:
            case 5: return 2;
            case 6:
            case 7:
            case 8: return 3;
            case 9:
            case 10:
            case 11: return 4;
        }

        // Any index outside 0 to 11 falls through the switch and counts as quarter 1.
        return 1;
    }

    /**
     * 本月
     * @return
     */
    public static int date_dec_thisMonth() {
        return DateUtil.getMonth();
    }

    /**
     * 本天
     * @return
     */
    public static int date_dec_thisDay() {
        return DateUtil.getDay();
    }

    /**
     * 系统日期
     * @return
     */
    public static Object date_systemDate() {
        return Datetimes.formatNoTimeZone(new Date(), "yyyy-MM-dd");
    }

    /**
     * 系统日期时间
     * @return
     */
    public static Object date_dateTime_systemDateTime() {
        // This pattern stops at minutes, unlike the yesterday and tomorrow bounds, which include
        // seconds.
        return Datetimes.formatNoTimeZone(new Date(), "yyyy-MM-dd HH:mm");
    }

    /**
     * 系统时间
     * @return
     */
    public static Object date_time_systemTime() {
        return Datetimes.formatNoTimeZone(new Date(), "HH:mm:ss");
    }

    /**
     * 下周的第一天
     * @return
     */
    public static Object date_firstDay4NextWeek() {
        Date curDate = Datetimes.addDate(new Date(), 7);
        Date firstDateInWeek = Datetimes.getFirstDayInWeek(curDate);
        return Datetimes.formatNoTimeZone(firstDateInWeek, "yyyy-MM-dd");
    }

    /**
     * 下周的最后一天
     * @return
     */
    public static Object date_lastDay4NextWeek() {
        Date curDate = Datetimes.addDate(new Date(), 7);
        Date lastDateInWeek = Datetimes.getLastDayInWeek(curDate);
        return Datetimes.formatNoTimeZone(lastDateInWeek, "yyyy-MM-dd");
    }

    /**
     * 下个月的第一天
     * @return
     */
    public static Object date_firstDay4NextMonth() {
        Date curDate = Datetimes.addMonth(new Date(), 1);
        String firstDataInMonth = Datetimes.formatNoTimeZone(curDate, "yyyy-MM");
        return firstDataInMonth + "-01";
    }

    /**
     * 下个月的最后一天
     * @return
     */
    public static Object date_lastDay4NextMonth(){
        // Same steps with the month shifted one ahead; in November the shifted month is 12, so the
        // year rolls over and (year+1)-1-01 minus one day gives the last day of December.
        Date curDate = Datetimes.addMonth(new Date(), 1);;
        String  yearvalue  = Datetimes.formatNoTimeZone(curDate, "yyyy");
        String  morthvalue  = Datetimes.formatNoTimeZone(curDate, "MM");
        Long vv = Long.parseLong(morthvalue) + 1;
        if("12".equals(morthvalue)){
            Long yearvaluelong = Long.parseLong(yearvalue) + 1 ;
            yearvalue = yearvaluelong.toString();
            vv = Long.parseLong("01");
        }
        String ymd = yearvalue+"-"+vv+"-01";

        Date cDate = Datetimes.parseNoTimeZone(ymd, "yyyy-MM-dd");
        long dd = 0l;
        if(cDate != null){
            dd = cDate.getTime();
        }
        return Datetimes.formatNoTimeZone(new Date(dd - 3600*24*1000), "yyyy-MM-dd");
    }

    /**
     * 下个季度的第一天
     * @return
     */
    public static Object date_firstDay4NextSeason() {
        // Moving three months forward reaches the next quarter, and the season helpers then give
        // its bounds.
        Date curDate = Datetimes.addMonth(new Date(), 3);
        Date firstDateInWeek = Datetimes.getFirstDayInSeason(curDate);
        return Datetimes.formatNoTimeZone(firstDateInWeek, "yyyy-MM-dd");
    }

    /**
     * 下个季度的最后一天
     * @return
     */
    public static Object date_lastDay4NextSeason() {
        Date curDate = Datetimes.addMonth(new Date(), 3);
        Date lastDateInWeek = Datetimes.getLastDayInSeason(curDate);
        return Datetimes.formatNoTimeZone(lastDateInWeek, "yyyy-MM-dd");
    }

    /**
     * 下一年的第一天
     * @return
     */
    public static Object date_firstDay4NextYear() {
        Date curDate = Datetimes.addYear(new Date(), 1);
        Date firstDateInWeek = Datetimes.getFirstDayInYear(curDate);
        return Datetimes.formatNoTimeZone(firstDateInWeek, "yyyy-MM-dd");
    }

    /**
     * 下年度的最后一天
     * @return
     */
    public static Object date_lastDay4NextYear() {
        Date curDate = Datetimes.addYear(new Date(), 1);
        Date lastDateInWeek = Datetimes.getLastDayInYear(curDate);
        return Datetimes.formatNoTimeZone(lastDateInWeek, "yyyy-MM-dd");
    }

    /**
     * 昨天的开始时间
     * @return
     */
    public static Object date_startTmie4Yesterday() {
        // After the one-day shift, the deprecated Date setters overwrite hour, minute and second
        // in place using the JVM default time zone; milliseconds are left unchanged, but the
        // pattern doesn't show them.
        Date day = Datetimes.addDate(new Date(), -1);
        day.setHours(0);
        day.setMinutes(0);
        day.setSeconds(0);
        return Datetimes.formatNoTimeZone(day, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 昨天的结束时间
     * @return
     */
    public static Object date_endTmie4Yesterday() {
        // End of day is 23:59:59, the last whole second the yyyy-MM-dd HH:mm:ss pattern can show.
        Date day = Datetimes.addDate(new Date(), -1);
        day.setHours(23);
        day.setMinutes(59);
        day.setSeconds(59);
        return Datetimes.formatNoTimeZone(day, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 明天的开始时间
     * @return
     */
    public static Object date_startTmie4Tomorrow() {
        Date day = Datetimes.addDate(new Date(), 1);
        day.setHours(0);
        day.setMinutes(0);
        day.setSeconds(0);
        return Datetimes.formatNoTimeZone(day, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 明天的结束时间
     * @return
     */
    public static Object date_endTmie4Tomorrow() {
        Date day = Datetimes.addDate(new Date(), 1);
        day.setHours(23);
        day.setMinutes(59);
        day.setSeconds(59);
        return Datetimes.formatNoTimeZone(day, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 明天
     * @return
     */
    public static Object date_tomorrow() {
        // Returns whatever DateUtil.getDay gives for tomorrow's date, not a formatted string like
        // the other date methods.
        Date day = Datetimes.addDate(new Date(), 1);
        return DateUtil.getDay(day);
    }

    /**
     * 昨天
     * @return
     */
    public static Object date_yesterday() {
        Date day = Datetimes.addDate(new Date(), -1);
        return DateUtil.getDay(day);
    }
}
