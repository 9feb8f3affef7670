/*
 * Builds SQL expression strings for date handling in the dialect of the configured database:
 * formatting, parsing, extracting parts and taking day differences. A single static provider is
 * chosen by initProvider from a database type name, or lazily by instance(), which reads that name
 * through reflection. Callers then ask that provider for fragments and splice them into their own
 * SQL. Column operands enter as IField.whereSql() text, while literal strings pass through a
 * dialect's toDate(String), which escapes them before quoting. The difference methods compose
 * these pieces and trim date literals to their leading date with datePart before parsing them.
 */
package com.rentedex.ctp.report.engine.sql;

import com.rentedex.ctp.report.engine.bean.IField;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 为了便于开发 对常用函数进行看，因不同数据库对同一功能的sql语句各不相同，
 * 根据不同数据库的产品进行实现
 */
public abstract class DateSQLProvider {

    /**
     * Shared logger, used only on the failure path of instance().
     */
    private static final Log logger = LogFactory.getLog(DateSQLProvider.class);

    /**
     * Layouts selected in every switch below: full date-time to seconds, date-time to minutes,
     * date only, and hour:minute only. Each provider switch handles all four, so its empty-string
     * default is not returned for a non-null value; a null formatType makes the switch throw
     * NullPointerException.
     */
    public static enum FormatType {
        YMD_HMS, YMD_HM, YMD, HM
    }

    /**
     * Process-wide provider shared by all callers; null until initProvider runs or instance()
     * first resolves it, and replaced by any later initProvider call.
     */
    private static DateSQLProvider instance = null;

    /**
     * Matches case-sensitively and in this order: exact "oracle", any name containing "dm", exact
     * "postgresql", any name containing "server", and otherwise MySQL. For example "sqlserver"
     * reaches the SQL Server branch, but a name holding both "dm" and "server" gets the DM
     * provider because that test runs first. Any unknown name, including an empty one, falls back
     * to MySQL, and a null name passes the equals test and then throws NullPointerException at
     * indexOf.
     */
    public static void initProvider(String dbType) {
        if ("oracle".equals(dbType))
            instance = new OracleDateSQLProvider();
        else if (dbType.indexOf("dm") > -1)
            instance = new DMDBMSDateSQLProvider();
        else if ("postgresql".equals(dbType))
            instance = new PostgreSQLDateSQLProvider();
        else if (dbType.indexOf("server") != -1)
            instance = new SQLServerDateSQLProvider();
        else
            instance = new MysqlDateSQLProvider();
    }

    /**
     * 通过反射从 AppContext 读取数据库类型并初始化对应的实现
     */
    public static DateSQLProvider instance() {
        // Resolves only once; after the first success the stored instance is returned without
        // going back to the application context.
        if (instance == null) {
        	try {
				// Looks the context class up by name at run time and calls its getCache method;
				// setAccessible lets the call go through even when that method is not public.
				Class clazz = Class.forName("com.rentedex.ctp.common.AppContext");
				Method getCache = clazz.getDeclaredMethod("getCache", String.class);
				getCache.setAccessible(true);
				// invoke with a null target works only because getCache is static; the value
				// stored under DATABASE_NAME must be a String or the cast fails.
				String dbType = (String) getCache.invoke(null, "DATABASE_NAME");
				// This throw is caught by the block below, so a missing name and any reflection
				// failure reach the caller with the same message.
				if (dbType == null){
					throw new RuntimeException("provider not inited ! ");
				}
				// Lowercased because initProvider compares case-sensitively; a setting such as
				// "ORACLE" becomes "oracle" and matches.
				dbType = dbType.toLowerCase();
				initProvider(dbType);
			} catch (Exception e) {
				// Every failure, from a missing class or method to a null name, is logged here
				// with its cause and rethrown as a new RuntimeException, so the original stack
				// trace appears only in this log entry.
				logger.error("", e);
				throw new RuntimeException("provider not inited ! ");
			}
        }
        // Also reached directly when an earlier call or initProvider already set the instance.
        return instance;
    }

    /**
     * Returns an expression that renders the field as text in the chosen layout; time() delegates
     * here with HM.
     */
    public abstract String formart(IField datefield, FormatType formatType);

    /**
     * Returns an expression that renders the field in the layout and parses it back, cutting off
     * any precision finer than the layout; the Oracle and PostgreSQL difference methods rely on
     * this to align both operands.
     */
    public abstract String toDate(IField varcharField, FormatType formatType);

    /**
     * Wraps a literal in the dialect's conversion call; the literal must already follow the
     * layout, and each implementation escapes it before quoting.
     */
    public abstract String toDate(String varcharField, FormatType formatType);

    /**
     * year function
     */
    public abstract String year(IField field);

    /**
     * month function
     */
    public abstract String month(IField field);

    /**
     * day function
     */
    public abstract String day(IField field);

    /**
     * 经过dayofweek() -1 处理后 周日为 0 周一 为 1 周二为 2依次类推
     */
    public abstract String weekday(IField field);

    /**
     * return 1 -4
     */
    public abstract String quarter(IField field);

    /**
     * return 0-23
     */
    public abstract String hour(IField field);

    /**
     * return HH:MM
     */
    public String time(IField field) {
        // Uses the HM layout, so each dialect yields hour and minute text joined by a colon.
        return formart(field, FormatType.HM);
    }

    /**
     * don't care time
     */
    public abstract String differDate(IField date1, IField date2);

    /**
     * String overloads expect a literal that starts with a date; every implementation trims it
     * with datePart, so a trailing time is ignored and a string without a leading date throws. In
     * all dialects the result is date1 minus date2, positive when date1 is later.
     */
    public abstract String differDate(IField date1, String date2);

    public abstract String differDate(String date1, IField date2);

    public abstract String differDate(String date1, String date2);

    /**
     * Every implementation parses string arguments with the YMD_HM layout and no datePart
     * trimming, so a literal must be a full date followed by hour and minute, without seconds; the
     * sign is date1 minus date2 as in differDate.
     */
    public abstract String differDateTime(IField date1, IField date2);

    public abstract String differDateTime(String date1, IField date2);

    public abstract String differDateTime(IField date1, String date2);

    public abstract String differDateTime(String date1, String date2);

    /**
     * Returns the expression unchanged by default; only the PostgreSQL provider wraps it in a
     * cast.
     */
    public String toVarchar(String sql) {
        return sql;
    }

    /**
     * 转义将被放入单引号字面量中的字符串
     */
    protected String escapeLiteral(String value) {
        // Doubles each single quote so the value stays inside one literal, e.g. it's becomes
        // it''s; null is passed through as null.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Anchored at the start, it captures a two-to-four-digit year and a one-or-two-digit month and
     * day joined by hyphens; everything after that prefix is dropped.
     */
    private final static Pattern datePattern = Pattern.compile("^(\\d{2,4}-\\d{1,2}-\\d{1,2}).*");

    /**
     * Returns only the leading date of a literal, so a date-time string loses its time before the
     * callers parse it with the YMD layout.
     */
    protected static String datePart(String date) {
        // Null is refused before the matcher is built.
        if (date == null){
            throw new IllegalArgumentException();
        }
        Matcher match = datePattern.matcher(date);
        // Because the pattern begins with ^, find() only succeeds when the date is at the very
        // start; a leading space or any other prefix fails.
        if (match.find())
            return match.group(1);
        // Any non-matching input aborts the SQL build with this RuntimeException, whose message
        // says the text is not a date string.
        throw new RuntimeException("不是日期字符串");
    }

    /**
     * MySQL
     */
    public static class MysqlDateSQLProvider extends DateSQLProvider {

        /**
         * MySQL date_format specifiers: %Y four-digit year, %m and %d two-digit month and day, %H
         * hour on a 24-hour clock, %i minutes, %s seconds.
         */
        @Override
        public String formart(IField datefield, FormatType formatType) {
            String sql = "";
            switch (formatType) {
            case HM:
                sql = "date_format(" + datefield.whereSql() + ",'%H:%i')";
                break;
            case YMD:
                sql = "date_format(" + datefield.whereSql() + ",'%Y-%m-%d')";
                break;
            case YMD_HM:
                sql = "date_format(" + datefield.whereSql() + ",'%Y-%m-%d %H:%i')";
                break;
            case YMD_HMS:
                sql = "date_format(" + datefield.whereSql() + ",'%Y-%m-%d %H:%i:%s')";
                break;
            default:
                break;
            }
            return sql;
        }

        /**
         * Formats the column in the layout and parses that text back with str_to_date, so YMD
         * removes the time of day and HM keeps only hour and minute.
         */
        @Override
        public String toDate(IField varcharField, FormatType formatType) {
            String sql = "";
            switch (formatType) {
            case HM:
                sql = "str_to_date(date_format(" + varcharField.whereSql() + ",'%H:%i'),'%H:%i')";
                break;
            case YMD:
                sql = "str_to_date(date_format(" + varcharField.whereSql() + ",'%Y-%m-%d'),'%Y-%m-%d')";
                break;
            case YMD_HM:
                sql = "str_to_date(date_format(" + varcharField.whereSql() + ",'%Y-%m-%d %H:%i'),'%Y-%m-%d %H:%i')";
                break;
            case YMD_HMS:
                sql = "str_to_date(date_format(" + varcharField.whereSql() + ",'%Y-%m-%d %H:%i:%s'),'%Y-%m-%d %H:%i:%s')";
                break;
            default:
                break;
            }
            return sql;
        }

        @Override
        public String toDate(String varcharField, FormatType formatType) {
            // Escaping happens before concatenation, so a quote or backslash in the value cannot
            // end the literal early.
            varcharField = escapeLiteral(varcharField);
            String sql = "";
            switch (formatType) {
            case HM:
                sql = "str_to_date('" + varcharField + "','%H:%i')";
                break;
            case YMD:
                sql = "str_to_date('" + varcharField + "','%Y-%m-%d')";
                break;
            case YMD_HM:
                sql = "str_to_date('" + varcharField + "','%Y-%m-%d %H:%i')";
                break;
            case YMD_HMS:
                sql = "str_to_date('" + varcharField + "','%Y-%m-%d %H:%i:%s')";
                break;
            default:
                break;
            }
            return sql;
        }

        /**
         * MySQL 在字面量中还把反斜杠当作转义符
         */
        @Override
        protected String escapeLiteral(String value) {
            // Backslashes are doubled before the base class doubles quotes, so a\'b becomes a\\''b
            // and both characters stay literal.
            return value == null ? null : super.escapeLiteral(value.replace("\\", "\\\\"));
        }

        @Override
        public String year(IField field) {
            return "year(" + field.whereSql() + ")";
        }

        @Override
        public String month(IField field) {
            return "month(" + field.whereSql() + ")";
        }

        @Override
        public String day(IField field) {
            return "day(" + field.whereSql() + ")";
        }

        @Override
        public String hour(IField field) {
            return "hour(" + field.whereSql() + ")";
        }

        @Override
        public String weekday(IField field) {
            // dayofweek counts Sunday as 1 through Saturday as 7, so subtracting one gives 0 for
            // Sunday up to 6 for Saturday.
            return "(dayofweek(" + field.whereSql() + ") -1)";
        }

        @Override
        public String quarter(IField field) {
            return "quarter(" + field.whereSql() + ")";
        }

        /**
         * datediff returns its first argument minus its second in whole days, ignoring time of
         * day. Templates go through MessageFormat, where a single quote in the pattern starts
         * quoted text; keep quotes out of the pattern and pass literals only as arguments, which
         * are inserted unchanged.
         */
        private final String differDate = "datediff({0},{1})";

        @Override
        public String differDate(IField date1, IField date2) {
            return MessageFormat.format(differDate, date1.whereSql(), date2.whereSql());
        }

        @Override
        public String differDate(IField date1, String date2) {
            // datePart keeps only the date, so the literal fits the YMD layout even when the
            // caller passed a time.
            String sqlDate2 = toDate(datePart(date2), FormatType.YMD);
            return MessageFormat.format(differDate, date1.whereSql(), sqlDate2);
        }

        @Override
        public String differDate(String date1, IField date2) {
            String sqlDate1 = toDate(datePart(date1), FormatType.YMD);
            return MessageFormat.format(differDate, sqlDate1, date2.whereSql());
        }

        @Override
        public String differDate(String date1, String date2) {
            // Both literals are trimmed and escaped separately before being placed in the
            // template.
            String sqlDate1 = toDate(datePart(date1), FormatType.YMD);
            String sqlDate2 = toDate(datePart(date2), FormatType.YMD);
            return MessageFormat.format(differDate, sqlDate1, sqlDate2);
        }

        /**
         * Same datediff call as differDate, so these overloads also return whole days; the literal
         * overloads parse minutes, which datediff then ignores.
         */
        private final String differDateTime = "datediff({0},{1})";

        @Override
        public String differDateTime(IField date1, IField date2) {
            return MessageFormat.format(differDateTime, date1.whereSql(), date2.whereSql());
        }

        @Override
        public String differDateTime(String date1, IField date2) {
            // Unlike differDate, the whole string goes to toDate under YMD_HM without datePart
            // trimming.
            String sqlDate1 = toDate(date1, FormatType.YMD_HM);
            return MessageFormat.format(differDateTime, sqlDate1, date2.whereSql());
        }

        @Override
        public String differDateTime(IField date1, String date2) {
            String sqlDate2 = toDate(date2, FormatType.YMD_HM);
            return MessageFormat.format(differDateTime, date1.whereSql(), sqlDate2);
        }

        @Override
        public String differDateTime(String date1, String date2) {
            String sqlDate1 = toDate(date1, FormatType.YMD_HM);
            String sqlDate2 = toDate(date2, FormatType.YMD_HM);
            return MessageFormat.format(differDateTime, sqlDate1, sqlDate2);
        }

    }

    /**
     * Oracle dialect, also inherited unchanged by the DM provider; date parts are pulled out as
     * text with to_char and made numeric with to_number.
     */
    public static class OracleDateSQLProvider extends DateSQLProvider {

        /**
         * Oracle masks: yyyy year, mm month, dd day, hh24 hour on a 24-hour clock, mi minutes, ss
         * seconds.
         */
        @Override
        public String formart(IField datefield, FormatType formatType) {
            String sql = "";
            switch (formatType) {
            case HM:
                sql = "to_char(" + datefield.whereSql() + ",'hh24:mi')";
                break;
            case YMD:
                sql = "to_char(" + datefield.whereSql() + ",'yyyy-mm-dd')";
                break;
            case YMD_HM:
                sql = "to_char(" + datefield.whereSql() + ",'yyyy-mm-dd hh24:mi')";
                break;
            case YMD_HMS:
                sql = "to_char(" + datefield.whereSql() + ",'yyyy-mm-dd hh24:mi:ss')";
                break;
            default:
                break;
            }
            return sql;
        }

        /**
         * Round-trips the column through to_char and to_date with one mask, dropping anything
         * finer than the layout.
         */
        @Override
        public String toDate(IField varcharField, FormatType formatType) {
            String sql = "";
            switch (formatType) {
            case HM:
                sql = "to_date(to_char(" + varcharField.whereSql() + ",'hh24:mi'),'hh24:mi')";
                break;
            case YMD:
                sql = "to_date(to_char(" + varcharField.whereSql() + ",'yyyy-mm-dd'),'yyyy-mm-dd')";
                break;
            case YMD_HM:
                sql = "to_date(to_char(" + varcharField.whereSql() + ",'yyyy-mm-dd hh24:mi'),'yyyy-mm-dd hh24:mi')";
                break;
            case YMD_HMS:
                sql = "to_date(to_char(" + varcharField.whereSql() + ",'yyyy-mm-dd hh24:mi:ss'),'yyyy-mm-dd hh24:mi:ss')";
                break;
            default:
                break;
            }
            return sql;
        }

        @Override
        public String toDate(String varcharField, FormatType formatType) {
            // Quotes are doubled before the value is placed in the literal; the value must follow
            // the layout's mask.
            varcharField = escapeLiteral(varcharField);
            String sql = "";
            switch (formatType) {
            case HM:
                sql = "to_date('" + varcharField + "','hh24:mi')";
                break;
            case YMD:
                sql = "to_date('" + varcharField + "','yyyy-mm-dd')";
                break;
            case YMD_HM:
                sql = "to_date('" + varcharField + "','yyyy-mm-dd hh24:mi')";
                break;
            case YMD_HMS:
                sql = "to_date('" + varcharField + "','yyyy-mm-dd hh24:mi:ss')";
                break;
            default:
                break;
            }
            return sql;
        }

        @Override
        public String year(IField field) {
            // to_char yields text such as the four-digit year, and to_number turns it into a
            // number like the year() result of other dialects.
            return "to_number(to_char(" + field.whereSql() + ",'yyyy'))";
        }

        @Override
        public String month(IField field) {
            return "to_number(to_char(" + field.whereSql() + ",'mm'))";
        }

        @Override
        public String day(IField field) {
            return "to_number(to_char(" + field.whereSql() + ",'dd'))";
        }

        @Override
        public String hour(IField field) {
            return "to_number(to_char(" + field.whereSql() + ",'hh24'))";
        }

        /**
         * justReturn 0 ~ 6
         */
        @Override
        public String weekday(IField field) {
            // The 'D' mask numbers days from 1 to 7, and subtracting one shifts that to the 0 to 6
            // range.
            return "(to_number(to_char(" + field.whereSql() + ",'D')) -1)";
        }

        @Override
        public String quarter(IField field) {
            // The 'q' mask yields the quarter as a single digit from 1 to 4.
            return "to_number(to_char(" + field.whereSql() + ",'q'))";
        }

        /**
         * Subtracting two Oracle dates gives their difference in days, date1 minus date2.
         */
        private final String differDate = "({0}-{1})";

        @Override
        public String differDate(IField date1, IField date2) {
            // Both fields are cut to the day first, so the subtraction yields a whole number of
            // days rather than a fraction carrying the time of day.
            return MessageFormat.format(differDate, toDate(date1, FormatType.YMD), toDate(date2, FormatType.YMD));
        }

        @Override
        public String differDate(IField date1, String date2) {
            String sqlDate2 = toDate(datePart(date2), FormatType.YMD);
            return MessageFormat.format(differDate, toDate(date1, FormatType.YMD), sqlDate2);
        }

        @Override
        public String differDate(String date1, IField date2) {
            // The literal is trimmed with datePart and parsed with the same YMD mask applied to
            // the field, so both sides carry only the day.
            String sqlDate1 = toDate(datePart(date1), FormatType.YMD);
            return MessageFormat.format(differDate, sqlDate1, toDate(date2, FormatType.YMD));
        }

        @Override
        public String differDate(String date1, String date2) {
            String sqlDate1 = toDate(datePart(date1), FormatType.YMD);
            String sqlDate2 = toDate(datePart(date2), FormatType.YMD);
            return MessageFormat.format(differDate, sqlDate1, sqlDate2);
        }

        private final String differDateTime = "({0}-{1})";

        /**
         * Keeps seconds on both sides, so the result can be fractional, e.g. a gap of one day and
         * twelve hours gives 1.5.
         */
        @Override
        public String differDateTime(IField date1, IField date2) {
            return MessageFormat.format(differDateTime, toDate(date1, FormatType.YMD_HMS), toDate(date2, FormatType.YMD_HMS));
        }

        @Override
        public String differDateTime(String date1, IField date2) {
            // With a literal on one side, both operands are cut to minutes to match the literal's
            // YMD_HM precision.
            String sqlDate1 = toDate(date1, FormatType.YMD_HM);
            return MessageFormat.format(differDateTime, sqlDate1, toDate(date2, FormatType.YMD_HM));
        }

        @Override
        public String differDateTime(IField date1, String date2) {
            String sqlDate2 = toDate(date2, FormatType.YMD_HM);
            return MessageFormat.format(differDateTime, toDate(date1, FormatType.YMD_HM), sqlDate2);
        }

        @Override
        public String differDateTime(String date1, String date2) {
            String sqlDate1 = toDate(date1, FormatType.YMD_HM);
            String sqlDate2 = toDate(date2, FormatType.YMD_HM);
            return MessageFormat.format(differDateTime, sqlDate1, sqlDate2);
        }

    }

    /**
     * Inherits every Oracle expression; initProvider chooses it for any type name containing "dm".
     */
    public static class DMDBMSDateSQLProvider extends OracleDateSQLProvider {
    }

    /**
     * SQL Server dialect built on CONVERT styles: 23 gives yyyy-mm-dd, 24 gives hh:mi:ss and 120
     * gives yyyy-mm-dd hh:mi:ss.
     */
    public static class SQLServerDateSQLProvider extends DateSQLProvider {

        @Override
        public String formart(IField datefield, FormatType formatType) {
            String sql = "";
            switch (formatType) {
            case HM:
                // Left(...,5) keeps the hh:mi part of the style 24 text.
                sql = "Left(CONVERT(varchar(100)," + datefield.whereSql() + ",24),5)";
                break;
            case YMD:
                sql = "CONVERT(varchar(100)," + datefield.whereSql() + ",23)";
                break;
            case YMD_HM:
                // Left(...,16) keeps yyyy-mm-dd hh:mi from the 19-character style 120 text.
                sql = "Left(CONVERT(varchar(100)," + datefield.whereSql() + ",120),16)";
                break;
            case YMD_HMS:
                sql = "CONVERT(varchar(100)," + datefield.whereSql() + ",120)";
                break;
            default:
                break;
            }
            return sql;
        }

        /**
         * Works on text throughout: the column is rendered in the layout, ':00' restores zero
         * seconds for HM and YMD_HM, and the outer CONVERT again yields varchar(100).
         */
        @Override
        public String toDate(IField varcharField, FormatType formatType) {
            String sql = "";
            switch (formatType) {
            case HM:
                sql = "CONVERT(varchar(100),Left(CONVERT(varchar(100)," + varcharField.whereSql() + ",24),5) +':00',24)";
                break;
            case YMD:
                sql = "CONVERT(varchar(100),CONVERT(varchar(100)," + varcharField.whereSql() + ",23),23)";
                break;
            case YMD_HM:
                sql = "CONVERT(varchar(100),Left(CONVERT(varchar(100)," + varcharField.whereSql() + ",120),16) + ':00',120)";
                break;
            case YMD_HMS:
                sql = "CONVERT(varchar(100),CONVERT(varchar(100)," + varcharField.whereSql() + ",120),120)";
                break;
            default:
                break;
            }
            return sql;
        }

        @Override
        public String toDate(String varcharField, FormatType formatType) {
            varcharField = escapeLiteral(varcharField);
            String sql = "";
            switch (formatType) {
            case HM:
                // Appends ":00" because styles 24 and 120 carry seconds, so an hour:minute literal
                // becomes hour:minute:00.
                sql = "CONVERT(varchar(100),'" + varcharField + ":00',24)";
                break;
            case YMD:
                sql = "CONVERT(varchar(100),'" + varcharField + "',23)";
                break;
            case YMD_HM:
                sql = "CONVERT(varchar(100),'" + varcharField + ":00',120)";
                break;
            case YMD_HMS:
                sql = "CONVERT(varchar(100),'" + varcharField + "',120)";
                break;
            default:
                break;
            }
            return sql;
        }

        @Override
        public String year(IField field) {
            return "year(" + field.whereSql() + ")";
        }

        @Override
        public String month(IField field) {
            return "month(" + field.whereSql() + ")";
        }

        @Override
        public String day(IField field) {
            return "day(" + field.whereSql() + ")";
        }

        @Override
        public String hour(IField field) {
            // datepart with hh gives the hour from 0 to 23.
            return "datepart(hh," + field.whereSql() + ")";
        }

        @Override
        public String weekday(IField field) {
            // datepart with weekday numbers days from 1 to 7, so subtracting one gives 0 to 6.
            return "(datepart(weekday," + field.whereSql() + ") -1)";
        }

        @Override
        public String quarter(IField field) {
            return "datepart(q," + field.whereSql() + ")";
        }

        /**
         * DATEDIFF(dd, start, end) returns end minus start, so placing {1} first yields date1
         * minus date2, the same sign as the other dialects; date1 two days after date2 gives 2.
         * With dd it counts day boundaries crossed, so time of day does not matter.
         */
        private final String differDate = "DATEDIFF(dd,{1},{0})";

        @Override
        public String differDate(IField date1, IField date2) {
            return MessageFormat.format(differDate, date1.whereSql(), date2.whereSql());
        }

        @Override
        public String differDate(IField date1, String date2) {
            // The trimmed literal is wrapped by toDate as style 23 text before DATEDIFF reads it.
            String sqlDate2 = toDate(datePart(date2), FormatType.YMD);
            return MessageFormat.format(differDate, date1.whereSql(), sqlDate2);
        }

        @Override
        public String differDate(String date1, IField date2) {
            String sqlDate1 = toDate(datePart(date1), FormatType.YMD);
            return MessageFormat.format(differDate, sqlDate1, date2.whereSql());
        }

        @Override
        public String differDate(String date1, String date2) {
            String sqlDate1 = toDate(datePart(date1), FormatType.YMD);
            String sqlDate2 = toDate(datePart(date2), FormatType.YMD);
            return MessageFormat.format(differDate, sqlDate1, sqlDate2);
        }

        /**
         * Same day-count template as differDate, so these overloads also return the number of day
         * boundaries crossed.
         */
        private final String differDateTime = "DATEDIFF(dd,{1},{0})";

        @Override
        public String differDateTime(IField date1, IField date2) {
            return MessageFormat.format(differDateTime, date1.whereSql(), date2.whereSql());
        }

        @Override
        public String differDateTime(String date1, IField date2) {
            // The literal goes through toDate with YMD_HM, which appends seconds so the text fits
            // style 120.
            String sqlDate1 = toDate(date1, FormatType.YMD_HM);
            return MessageFormat.format(differDateTime, sqlDate1, date2.whereSql());
        }

        @Override
        public String differDateTime(IField date1, String date2) {
            String sqlDate2 = toDate(date2, FormatType.YMD_HM);
            return MessageFormat.format(differDateTime, date1.whereSql(), sqlDate2);
        }

        @Override
        public String differDateTime(String date1, String date2) {
            String sqlDate1 = toDate(date1, FormatType.YMD_HM);
            String sqlDate2 = toDate(date2, FormatType.YMD_HM);
            return MessageFormat.format(differDateTime, sqlDate1, sqlDate2);
        }

    }

    /**
     * PostgreSQL dialect; it reuses the Oracle-style to_char and to_date masks, reads parts with
     * extract, and casts in toVarchar.
     */
    public static class PostgreSQLDateSQLProvider extends DateSQLProvider {

        @Override
        public String formart(IField datefield, FormatType formatType) {
            String sql = "";
            switch (formatType) {
            case HM:
                sql = "to_char(" + datefield.whereSql() + ",'hh24:mi')";
                break;
            case YMD:
                sql = "to_char(" + datefield.whereSql() + ",'yyyy-mm-dd')";
                break;
            case YMD_HM:
                sql = "to_char(" + datefield.whereSql() + ",'yyyy-mm-dd hh24:mi')";
                break;
            case YMD_HMS:
                sql = "to_char(" + datefield.whereSql() + ",'yyyy-mm-dd hh24:mi:ss')";
                break;
            default:
                break;
            }
            return sql;
        }

        @Override
        public String toDate(IField varcharField, FormatType formatType) {
            String sql = "";
            switch (formatType) {
            case HM:
                sql = "to_date(to_char(" + varcharField.whereSql() + ",'hh24:mi'),'hh24:mi')";
                break;
            case YMD:
                sql = "to_date(to_char(" + varcharField.whereSql() + ",'yyyy-mm-dd'),'yyyy-mm-dd')";
                break;
            case YMD_HM:
                sql = "to_date(to_char(" + varcharField.whereSql() + ",'yyyy-mm-dd hh24:mi'),'yyyy-mm-dd hh24:mi')";
                break;
            case YMD_HMS:
                sql = "to_date(to_char(" + varcharField.whereSql() + ",'yyyy-mm-dd hh24:mi:ss'),'yyyy-mm-dd hh24:mi:ss')";
                break;
            default:
                break;
            }
            return sql;
        }

        @Override
        public String toDate(String varcharField, FormatType formatType) {
            varcharField = escapeLiteral(varcharField);
            String sql = "";
            switch (formatType) {
            case HM:
                sql = "to_date('" + varcharField + "','hh24:mi')";
                break;
            case YMD:
                sql = "to_date('" + varcharField + "','yyyy-mm-dd')";
                break;
            case YMD_HM:
                sql = "to_date('" + varcharField + "','yyyy-mm-dd hh24:mi')";
                break;
            case YMD_HMS:
                sql = "to_date('" + varcharField + "','yyyy-mm-dd hh24:mi:ss')";
                break;
            default:
                break;
            }
            return sql;
        }

        @Override
        public String year(IField field) {
            return "extract(year from " + field.whereSql() + ")";
        }

        @Override
        public String month(IField field) {
            return "extract(month from " + field.whereSql() + ")";
        }

        @Override
        public String day(IField field) {
            return "extract(day from " + field.whereSql() + ")";
        }

        @Override
        public String hour(IField field) {
            return "extract(hour from " + field.whereSql() + ")";
        }

        /**
         * 0 ~ 6
         */
        @Override
        public String weekday(IField field) {
            // DOW already counts Sunday as 0 through Saturday as 6, so no offset is subtracted as
            // in the other dialects.
            return "extract(DOW from " + field.whereSql() + ")";
        }

        @Override
        public String quarter(IField field) {
            return "extract(quarter from " + field.whereSql() + ")";
        }

        /**
         * Subtracting two PostgreSQL date values gives an integer day count, date1 minus date2.
         */
        private final String differDate = "({0} - {1})";

        @Override
        public String differDate(IField date1, IField date2) {
            // Both fields go through toDate with YMD, so each side of the subtraction is a date.
            return MessageFormat.format(differDate, toDate(date1, FormatType.YMD), toDate(date2, FormatType.YMD));
        }

        @Override
        public String differDate(IField date1, String date2) {
            // The literal is trimmed with datePart so it matches the yyyy-mm-dd mask.
            String sqlDate2 = toDate(datePart(date2), FormatType.YMD);
            return MessageFormat.format(differDate, toDate(date1, FormatType.YMD), sqlDate2);
        }

        @Override
        public String differDate(String date1, IField date2) {
            String sqlDate1 = toDate(datePart(date1), FormatType.YMD);
            return MessageFormat.format(differDate, sqlDate1, toDate(date2, FormatType.YMD));
        }

        @Override
        public String differDate(String date1, String date2) {
            String sqlDate1 = toDate(datePart(date1), FormatType.YMD);
            String sqlDate2 = toDate(datePart(date2), FormatType.YMD);
            return MessageFormat.format(differDate, sqlDate1, sqlDate2);
        }

        /**
         * The interval is date1 minus date2, which keeps the same sign as differDate.
         */
        private final String differDateTime = "extract(day from (({0})::timestamp - ({1})::timestamp))";

        /**
         * Each operand is wrapped in parentheses so the timestamp cast covers the whole
         * expression; extract(day) then takes only the whole-day part of the interval, so a gap of
         * one day and twenty hours gives 1.
         */
        @Override
        public String differDateTime(IField date1, IField date2) {
            return MessageFormat.format(differDateTime, date1.whereSql(), date2.whereSql());
        }

        @Override
        public String differDateTime(String date1, IField date2) {
            // The literal is parsed with the YMD_HM mask before the timestamp cast.
            String sqlDate1 = toDate(date1, FormatType.YMD_HM);
            return MessageFormat.format(differDateTime, sqlDate1, date2.whereSql());
        }

        @Override
        public String differDateTime(IField date1, String date2) {
            String sqlDate2 = toDate(date2, FormatType.YMD_HM);
            return MessageFormat.format(differDateTime, date1.whereSql(), sqlDate2);
        }

        @Override
        public String differDateTime(String date1, String date2) {
            String sqlDate1 = toDate(date1, FormatType.YMD_HM);
            String sqlDate2 = toDate(date2, FormatType.YMD_HM);
            return MessageFormat.format(differDateTime, sqlDate1, sqlDate2);
        }

        @Override
        public String toVarchar(String sql) {
            // Wraps any expression in CAST as varchar, so the caller receives text even from
            // numeric or date expressions.
            return "CAST( " + sql + " as varchar)";
        }

    }
}
