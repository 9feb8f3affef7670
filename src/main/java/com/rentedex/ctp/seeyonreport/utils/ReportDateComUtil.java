/*
 * Builds SQL condition fragments that compare a date or time column against a value taken from a
 * formula variable: by whole minute, whole day, time of day, year, month or day of month.
 * getType_Date_Sql is the entry point. It resolves the variable key to an enum constant, swaps the
 * key for that constant's value, and hands off to one builder. The minute, day and year builders
 * turn the value into an inclusive min/max timestamp pair and map each operator onto those bounds.
 * The time, month and day builders wrap the column in a database-specific extraction function and
 * compare it directly. Every builder asks ReportDBUtils which database is running.
 */
package com.rentedex.ctp.seeyonreport.utils;

import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.report.utils.ReportDBUtils;
import com.rentedex.ctp.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 报表逻辑
 * 
 */
public class ReportDateComUtil {

    /**
     * Used only to record a ParseException from the minute, day and year builders; the caller then
     * gets an empty fragment.
     */
    private static final Log           log         = LogFactory.getLog(ReportDateComUtil.class); 
    
    /**
     * Takes the column expression, an operator key and a formula-variable key, and returns the
     * condition built by the matching builder.
     */
    public static String getType_Date_Sql(String dsColumn, String operVal, String dsColumnVal) {
        String sql = new String();
        FormulaEnums.FormulaVar formulaEnum = FormulaEnums.FormulaVar.getEnumByKey(dsColumnVal);
        // From here on dsColumnVal holds the enum constant's value, not the key, so every builder
        // receives the resolved value.
        dsColumnVal = formulaEnum.getValue();
        switch (formulaEnum) {
            case date_dateTime_systemDateTime://精确时刻
                sql = getDateTimeSql(dsColumn, operVal, dsColumnVal);
                break;
            case date_time_systemTime://精确时间
                sql = getTimeSql(dsColumn, operVal, dsColumnVal);
                break;
            case date_dec_thisYear://年
                sql = getYearSql(dsColumn, operVal, dsColumnVal);
                break;
            case date_dec_thisMonth://月   ,月取值转数字
                sql = getMonthSql(dsColumn, operVal, dsColumnVal);
                break;
            case date_dec_thisDay://日
                sql = getDaySql(dsColumn, operVal, dsColumnVal);
                break;
            // Any constant not listed above, not just one named for dates, is treated as a
            // whole-day value.
            default://时间
                sql = getDateSql(dsColumn, operVal, dsColumnVal);
                break;
        }	
        return sql ;	
    }

    /**
     * Matches a column against one whole minute. The value must parse once ":59" or ":00" is
     * appended to it under the pattern yyyy-MM-dd HH:mm:ss. Operators that include the minute use
     * its first second, and operators that exclude it use its last second.
     */
    public static String getDateTimeSql(String dsColumn, String operVal, String dsColumnVal) {
        StringBuilder sb = new StringBuilder();
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // For a value such as 2016-05-08 10:30 this gives maxDate 2016-05-08 10:30:59 and
            // minDate 2016-05-08 10:30:00, both reformatted to the same pattern.
            Object maxDate = df.format(DateUtil.parseTimestamp(new StringBuilder(String.valueOf(dsColumnVal)).append(":59").toString(), "yyyy-MM-dd HH:mm:ss"));
            Object minDate = df.format(DateUtil.parseTimestamp(new StringBuilder(String.valueOf(dsColumnVal)).append(":00").toString(), "yyyy-MM-dd HH:mm:ss"));
            // When true, the bounds are plain text and must be quoted in the SQL. On Oracle they
            // become to_date(...) expressions, which must not be quoted, so the flag is cleared.
            boolean isAddSybol = true;
            // Oracle gets explicit to_date calls; the other databases receive the bounds as quoted
            // string literals.
            if (ReportDBUtils.isOracleRuntime()) {
                maxDate = new StringBuilder("to_date('").append(maxDate).append("','yyyy-MM-dd HH24:mi:ss')").toString();
                minDate = new StringBuilder("to_date('").append(minDate).append("','yyyy-MM-dd HH24:mi:ss')").toString();
                isAddSybol = false;
            }
            FormulaEnums.ConditionSymbol opChar = FormulaEnums.ConditionSymbol.getEnumByKey(operVal);
            switch (opChar) {
                // Equal means anywhere inside the minute, inclusive at both ends: column >=
                // 10:30:00 and column <= 10:30:59 for the example above.
                case equal:
                    if (isAddSybol) {
                        sb.append("(").append(dsColumn).append(" >= '").append(minDate).append("' and ").append(dsColumn).append(" <= '").append(maxDate).append("')");
                    } else {
                        sb.append("(").append(dsColumn).append(" >= ").append(minDate).append(" and ").append(dsColumn).append(" <= ").append(maxDate).append(")");
                    }
                    break;
                // Not equal means outside the minute on either side. Rows with a null column are
                // also kept, because a plain comparison against null is never true.
                case notEqual:
                    sb.append("(");
                    if(isAddSybol){
                        sb.append("(").append(dsColumn).append(" > '").append(maxDate).append("' or ").append(dsColumn).append(" < '")
                        .append(minDate).append("')");
                    }else{
                        sb.append("(").append(dsColumn).append(" > ").append(maxDate).append(" or ").append(dsColumn).append(" < ")
                        .append(minDate).append(")");
                    }
                    sb.append(" or ").append(dsColumn).append(" is null ");
                    sb.append(")");
                    break;
                // Strictly after the minute, so it compares against the last second; a row at
                // 10:30:59 is excluded.
                case greatThan:
                    sb.append("(");
                    if(isAddSybol){
                        sb.append(dsColumn).append(" > '").append(maxDate).append("'");
                    }else{
                        sb.append(dsColumn).append(" > ").append(maxDate);
                    }
                    sb.append(")");
                    break;
                // At or after the start of the minute, so it compares against the first second.
                case greatAndEqual:
                    sb.append("(");
                    if(isAddSybol){
                        sb.append(dsColumn).append(" >= '").append(minDate).append("'");
                    }else{
                        sb.append(dsColumn).append(" >= ").append(minDate);
                    }
                    sb.append(")");
                    break;
                // Strictly before the minute's first second. Null columns are kept as well, as in
                // the not-equal case.
                case lessThan:
                    sb.append("(");
                    if(isAddSybol){
                        sb.append(dsColumn).append(" < '").append(minDate).append("'");
                    }else{
                        sb.append(dsColumn).append(" < ").append(minDate);
                    }
                    sb.append(" or ").append(dsColumn).append(" is null ");
                    sb.append(")");
                    break;
                // At or before the last second of the minute, again also keeping null columns.
                case lessAndEqual:
                    sb.append("(");
                    if (isAddSybol) {
                        sb.append(dsColumn).append(" <= '").append(maxDate).append("'");
                    } else {
                        sb.append(dsColumn).append(" <= ").append(maxDate);
                    }
                    sb.append(" or ").append(dsColumn).append(" is null ");
                    sb.append(")");
                    break;
                // Any other operator is written out using its own key as SQL text and compared
                // only with minDate.
                default:
                    sb.append("(");
                    String oper = opChar.getKey();
                    // Underscores in this key become spaces, so the key is emitted as a multi-word
                    // SQL operator.
                    if(FormulaEnums.ConditionSymbol.not_like == opChar){
                        oper = opChar.getKey().replace("_", " ");
                    }
                    if (isAddSybol) {
                        sb.append(dsColumn).append(" ").append(oper).append(" '").append(minDate).append("'");
                    } else {
                        sb.append(dsColumn).append(" ").append(oper).append(" ").append(minDate);
                    }
                    sb.append(")");
                    break;
            }
        } catch (ParseException e) {
            // Parsing happens before anything is appended, so after this the method returns an
            // empty string.
            log.error(e);
        }
        return sb.toString();
    }

    /**
     * Matches a column against one whole calendar day. The value must be a date that parses once a
     * time of day is appended. The operator mapping follows the minute builder, with midnight and
     * 23:59:59 as the bounds.
     */
    public static String getDateSql(String dsColumn, String operVal,String dsColumnVal) {
        StringBuilder sb = new StringBuilder();
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // For a value such as 2016-05-08 this gives maxDate 2016-05-08 23:59:59 and minDate
            // 2016-05-08 00:00:00.
            Object maxDate = df.format(DateUtil
                    .parseTimestamp(new StringBuilder(String.valueOf(dsColumnVal))
                            .append(" 23:59:59").toString(), "yyyy-MM-dd HH:mm:ss"));
            Object minDate = df.format(DateUtil.parseTimestamp(new StringBuilder(String.valueOf(dsColumnVal)).append(" 00:00:00")
                            .toString(), "yyyy-MM-dd HH:mm:ss"));
            boolean isAddSybol = true;
        	// Same quoting rule as the minute builder: Oracle uses unquoted to_date expressions,
        	// and the other databases use quoted literals.
        	if (ReportDBUtils.isOracleRuntime()) {
        		maxDate = new StringBuilder("to_date('").append(maxDate).append("','yyyy-MM-dd HH24:mi:ss')").toString();
        		minDate = new StringBuilder("to_date('").append(minDate).append("','yyyy-MM-dd HH24:mi:ss')").toString();
        		isAddSybol = false;
        	} 
            FormulaEnums.ConditionSymbol opChar = FormulaEnums.ConditionSymbol.getEnumByKey(operVal);
            switch (opChar) {
	            // Unlike the minute builder, the equal range is wrapped in an extra pair of
	            // parentheses, giving ((col >= min and col <= max)).
	            case equal:
	                sb.append("(");
	                if(isAddSybol){
	                    sb.append("(").append(dsColumn).append(" >= '").append(minDate).append("' and ").append(dsColumn).append(" <= '").append(maxDate).append("')");
	                }else{
	                    sb.append("(").append(dsColumn).append(" >= ").append(minDate).append(" and ").append(dsColumn).append(" <= ").append(maxDate).append(")");
	                }
	                sb.append(")");
	                break;
	            // Outside the day on either side, or null.
	            case notEqual:
	                sb.append("(");
	                if(isAddSybol){
	                    sb.append("(").append(dsColumn).append(" > '").append(maxDate).append("' or ").append(dsColumn).append(" < '")
	                    .append(minDate).append("')");
	                }else{
	                    sb.append("(").append(dsColumn).append(" > ").append(maxDate).append(" or ").append(dsColumn).append(" < ")
	                    .append(minDate).append(")");
	                }
	                sb.append(" or ").append(dsColumn).append(" is null ");
	                sb.append(")");
	                break;
	            // Strictly after the day means after 23:59:59 of that date.
	            case greatThan:
	                sb.append("(");
	                if (isAddSybol) {
	                    sb.append(dsColumn).append(" > '").append(maxDate).append("'");
	                } else {
	                    sb.append(dsColumn).append(" > ").append(maxDate);
	                }
	                sb.append(")");
	                break;
	            case greatAndEqual:
	                sb.append("(");
	                if (isAddSybol) {
	                    sb.append(dsColumn).append(" >= '").append(minDate).append("'");
	                } else {
	                    sb.append(dsColumn).append(" >= ").append(minDate);
	                }
	                sb.append(")");
	                break;
	            // Before midnight of that date, with null columns also included.
	            case lessThan:
	                sb.append("(");
	                if(isAddSybol){
	                    sb.append(dsColumn).append(" < '").append(minDate).append("'");
	                }else{
	                    sb.append(dsColumn).append(" < ").append(minDate);
	                }
	                sb.append(" or ").append(dsColumn).append(" is null ");
	                sb.append(")");
	                break;
	            // Up to and including 23:59:59 of that date, with null columns also included.
	            case lessAndEqual:
	                sb.append("(");
	                if (isAddSybol) {
	                    sb.append(dsColumn).append(" <= '").append(maxDate).append("'");
	                } else {
	                    sb.append(dsColumn).append(" <= ").append(maxDate);
	                }
	                sb.append(" or ").append(dsColumn).append(" is null ");
	                sb.append(")");
	                break;
	            // Other operators use their key as SQL text against the day's midnight bound.
	            default:
	                sb.append("(");
	                String oper = opChar.getKey();
	                if(FormulaEnums.ConditionSymbol.not_like == opChar){
	                    oper = opChar.getKey().replace("_", " ");
	                }
	                if(isAddSybol){
	                    sb.append(dsColumn).append(" ").append(oper).append(
	                            " '").append(minDate).append("'");
	                }else{
	                    sb.append(dsColumn).append(" ").append(oper).append(" ").append(minDate);
	                }
	                sb.append(")");
	                break;
	            }
        } catch (ParseException e) {
            log.error(e);
        }
        return sb.toString();
    }

    /**
     * Compares only the time-of-day part of a column. It formats the column as an HH:mm:ss string
     * in the running database's own syntax and compares that text with the quoted value. No
     * parsing happens here, so the value is inserted exactly as given.
     */
    private static String getTimeSql(String dsColumn, String operVal, String dsColumnVal) {
        StringBuilder sb = new StringBuilder();
        //不同数据库格式化日期
        if(ReportDBUtils.isOracleRuntime()){//oracle： to_char 方法
            // Each branch yields a zero-padded 24-hour HH:mm:ss string. For example, 09:05:00
            // sorts before 10:00:00, so the string comparisons below follow clock order.
            dsColumn = new StringBuilder("TO_CHAR(").append(dsColumn).append(",'HH24:mi:ss')").toString();
        }else if(ReportDBUtils.isMySQLRuntime()){// ：DATE_FORMAT(date,format)
            dsColumn = new StringBuilder("DATE_FORMAT(").append(dsColumn).append(",'%H:%i:%s')").toString();
        }else if (ReportDBUtils.isSQLServerRuntime()) {// ： CONVERT (data_type(length),data_to_be_converted, style);
            // Style 108 of CONVERT produces the hh:mi:ss text form.
            dsColumn = new StringBuilder("CONVERT(varchar(12) ,").append(dsColumn).append(", 108 ) ").toString();
        }else if(ReportDBUtils.isPostgreSQLRuntime()){// ：TO_CHAR(timestamp,format)
            dsColumn = new StringBuilder("TO_CHAR(").append(dsColumn).append(",'HH24:MI:SS')").toString();
        }
        // If none of the four database checks matched, the column is used unwrapped in the
        // comparisons below.
        FormulaEnums.ConditionSymbol opChar = FormulaEnums.ConditionSymbol.getEnumByKey(operVal);
        switch (opChar) {
            case equal:
                // Equal is an exact text match, so the value must use the same HH:mm:ss layout to
                // match anything.
                sb.append("(").append(dsColumn).append(" = '").append(dsColumnVal).append("')");
                break;
            // Not equal is written as greater or less than the value. Unlike the day and minute
            // builders, there is no null clause here.
            case notEqual:
                sb.append("(");
                sb.append("(").append(dsColumn).append(" > '").append(dsColumnVal).append("' or ").append(dsColumn).append(" < '").append(dsColumnVal).append("')");
                sb.append(")");
                break;
            case greatThan:
                sb.append("(");
                sb.append(dsColumn).append(" > '").append(dsColumnVal).append("'");
                sb.append(")");
                break;
            case greatAndEqual:
                sb.append("(");
                sb.append(dsColumn).append(" >= '").append(dsColumnVal).append("'");
                sb.append(")");
                break;
            case lessThan:
                sb.append("(");
                sb.append(dsColumn).append(" < '").append(dsColumnVal).append("'");
                sb.append(")");
                break;
            case lessAndEqual:
                sb.append("(");
                sb.append(dsColumn).append(" <= '").append(dsColumnVal).append("'");
                sb.append(")");
                break;	
            // Other operators use their key as SQL text with the value quoted, with underscores in
            // the key turned into spaces for that constant.
            default:
                sb.append("(");
                String oper = opChar.getKey();
                if(FormulaEnums.ConditionSymbol.not_like == opChar){
                    oper = opChar.getKey().replace("_", " ");
                }
                sb.append(dsColumn).append(" ").append(oper).append(
                        " '").append(dsColumnVal).append("'");
                sb.append(")");
                break;
        }
        return sb.toString() ;
    }

    /**
     * 构造数据库语句
     * @param dsColumn  dsColumn_var 对应的数据库表列
     * @param operVal  运算符号
     * @param dsColumnVal   取值。比如：2016
     * @return
     */
    private static String getYearSql(String dsColumn, String operVal,
            String dsColumnVal) {
        // Matches a column against a whole calendar year given as a number such as 2016. It builds
        // bounds from January 1 00:00:00 to December 31 23:59:59 and maps operators onto them as
        // the day builder does, but no case adds an is-null clause.
        StringBuilder sb = new StringBuilder();
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // With 2016 this yields maxDate 2016-12-31 23:59:59 and minDate 2016-01-01 00:00:00.
            Object maxDate = df.format(DateUtil.parseTimestamp(new StringBuilder(String.valueOf(dsColumnVal))
                            .append("-12-31 23:59:59").toString(),"yyyy-MM-dd HH:mm:ss"));
            Object minDate = df.format(DateUtil.parseTimestamp(new StringBuilder(String.valueOf(dsColumnVal))
                            .append("-01-01 00:00:00").toString(),"yyyy-MM-dd HH:mm:ss"));
            // 按时间取最大最小的方式构造数据库语句
            boolean isAddSybol = true;
        	// On Oracle the bounds become unquoted to_date expressions; elsewhere they stay quoted
        	// strings.
        	if (ReportDBUtils.isOracleRuntime()) {
                    maxDate = new StringBuilder("to_date('").append(maxDate).append("','yyyy-MM-dd HH24:mi:ss')")
                                    .toString();
                    minDate = new StringBuilder("to_date('").append(minDate).append("','yyyy-MM-dd HH24:mi:ss')")
                                    .toString();
                    isAddSybol = false;
        	}
            FormulaEnums.ConditionSymbol opChar = FormulaEnums.ConditionSymbol.getEnumByKey(operVal);
            switch (opChar) {
                case equal:
                    if (isAddSybol) {
                        sb.append("(").append(dsColumn).append(" >= '").append(minDate).append("' and ").append(dsColumn).append(" <= '").append(maxDate).append("')");
                    } else {
                        sb.append("(").append(dsColumn).append(" >= ").append(minDate).append(" and ").append(dsColumn).append(" <= ").append(maxDate).append(")");
                    }
                    break;
                // Outside the year on either side; rows with a null column are not included here,
                // unlike the day builder.
                case notEqual:
                    sb.append("(");
                    if (isAddSybol) {
                        sb.append("(").append(dsColumn).append(" > '").append(maxDate).append("' or ").append(dsColumn).append(" < '").append(minDate).append("')");
                    } else {
                        sb.append("(").append(dsColumn).append(" > ").append(maxDate).append(" or ").append(dsColumn).append(" < ").append(minDate).append(")");
                    }
                    sb.append(")");
                    break;
                // After the year means after its last second, so 2017-01-01 00:00:00 matches for
                // 2016.
                case greatThan:
                    sb.append("(");
                    if (isAddSybol) {
                        sb.append(dsColumn).append(" > '").append(maxDate).append("'");
                    } else {
                        sb.append(dsColumn).append(" > ").append(maxDate);
                    }
                    sb.append(")");
                    break;
                case greatAndEqual:
                    sb.append("(");
                    if (isAddSybol) {
                        sb.append(dsColumn).append(" >= '").append(minDate).append("'");
                    } else {
                        sb.append(dsColumn).append(" >= ").append(minDate);
                    }
                    sb.append(")");
                    break;
                // Before January 1 of the year, with no null clause.
                case lessThan:
                    sb.append("(");
                    if (isAddSybol) {
                        sb.append(dsColumn).append(" < '").append(minDate).append("'");
                    } else {
                        sb.append(dsColumn).append(" < ").append(minDate);
                    }
                    sb.append(")");
                    break;
                case lessAndEqual:
                    sb.append("(");
                    if (isAddSybol) {
                        sb.append(dsColumn).append(" <= '").append(maxDate).append("'");
                    } else {
                        sb.append(dsColumn).append(" <= ").append(maxDate);
                    }
                    sb.append(")");
                    break;	
                // Other operators compare against the year's first second, using the operator key
                // as SQL text.
                default:
                    sb.append("(");
                    String oper = opChar.getKey();
                    if (FormulaEnums.ConditionSymbol.not_like == opChar) {
                        oper = opChar.getKey().replace("_", " ");
                    }
                    if (isAddSybol) {
                        sb.append(dsColumn).append(" ").append(oper).append(" '").append(minDate).append("'");
                    } else {
                        sb.append(dsColumn).append(" ").append(oper).append(" ").append(minDate);
                    }
                    sb.append(")");
                    break;
            }
        } catch (ParseException e) {
            // Parsing happens before anything is appended, so a value that does not form a valid
            // date yields an empty string.
            log.error(e);
        }
        return sb.toString();
    }

    /**
     * 构造数据库语句
     * @param dsColumn  dsColumn_var 对应的数据库表列
     * @param operVal  运算符号
     * @param dsColumnVal   取值。比如：12
     * @return
     */
    private static String getMonthSql(String dsColumn, String operVal,
            String dsColumnVal) {
        // Compares only the month part of a column, with the value such as 12 inserted unquoted so
        // it is compared as a number. Each database gets its own month-extraction expression.
        StringBuilder sb = new StringBuilder();

        // 按月取的方式构造数据库语句
        // oracle： to_char 方法:TO_CHAR(date,'mm')
        if (ReportDBUtils.isOracleRuntime()) {
            // Oracle and MySQL return a two-digit month text such as 05. SQL Server's month() and
            // PostgreSQL's extract return the month as a number.
            dsColumn = new StringBuilder("TO_CHAR(").append(dsColumn).append(",'MM')").toString();
        } else if (ReportDBUtils.isMySQLRuntime()) {
            // ：DATE_FORMAT(date,format)
            dsColumn = new StringBuilder("DATE_FORMAT(").append(dsColumn).append(",'%m')").toString();
        } else if (ReportDBUtils.isSQLServerRuntime()) {
            // ： MONTH (date)
            dsColumn = new StringBuilder("month(").append(dsColumn).append(")").toString();
        } else if (ReportDBUtils.isPostgreSQLRuntime()) {
            // ：extract(month from timestamp)
            dsColumn = new StringBuilder("extract(month from ").append(dsColumn).append(")").toString();
        }
        // If no database check matched, the raw column is compared with the month number directly.
        FormulaEnums.ConditionSymbol opChar = FormulaEnums.ConditionSymbol.getEnumByKey(operVal);
        switch (opChar) {
            case equal:
                // Equal is a single comparison of the extracted month with the value.
                sb.append("(").append(dsColumn).append(" = ").append(dsColumnVal).append(")");
                break;
            // Not equal is greater or less than the value, with no clause for null columns.
            case notEqual:
                sb.append("(").append(dsColumn).append(" > ").append(dsColumnVal).append(" or ").append(dsColumn).append(" < ").append(dsColumnVal).append(")");
                break;
            case greatThan:
                sb.append("(");
                sb.append(dsColumn).append(" > ").append(dsColumnVal);
                sb.append(")");
                break;
            case greatAndEqual:
                sb.append("(");
                sb.append(dsColumn).append(" >= ").append(dsColumnVal);
                sb.append(")");
                break;
            case lessThan:
                sb.append("(");
                sb.append(dsColumn).append(" < ").append(dsColumnVal);
                sb.append(")");
                break;
            case lessAndEqual:
                sb.append("(");
                sb.append(dsColumn).append(" <= ").append(dsColumnVal);
                sb.append(")");
                break;
            // Other operators use their key as SQL text with the value unquoted, and underscores
            // in the key become spaces for that constant.
            default:
                sb.append("(");
                String oper = opChar.getKey();
                if (FormulaEnums.ConditionSymbol.not_like == opChar) {
                    oper = opChar.getKey().replace("_", " ");
                }
                sb.append(dsColumn).append(" ").append(oper).append(" ").append(dsColumnVal);
                sb.append(")");
                break;

        }
        return sb.toString();
    }

    /**
     * 构造数据库语句
     * @param dsColumn  dsColumn_var 对应的数据库表列
     * @param operVal  运算符号
     * @param dsColumnVal   取值。比如：8
     * @return
     */
    private static String getDaySql(String dsColumn, String operVal,
            String dsColumnVal) {
        // Compares only the day-of-month part of a column, with the value such as 8 inserted
        // unquoted. The structure matches the month builder, with day extraction in place of month
        // extraction.
        StringBuilder sb = new StringBuilder();
        // 按日取的方式构造数据库语句
        if (ReportDBUtils.isOracleRuntime()) {
            // ---------------->oracle： to_char 方法:TO_CHAR(date,'dd')
            dsColumn = new StringBuilder("TO_CHAR(").append(dsColumn).append(",'dd')").toString();
        } else if (ReportDBUtils.isMySQLRuntime()) {
            // ----------->：DATE_FORMAT(date,format)  -- 小写
            dsColumn = new StringBuilder("DATE_FORMAT(").append(dsColumn).append(",'%d')").toString();
        } else if (ReportDBUtils.isSQLServerRuntime()) {
            // ----------->： DAY(date)
            dsColumn = new StringBuilder("day(").append(dsColumn).append(")").toString();
        } else if (ReportDBUtils.isPostgreSQLRuntime()) {
            // ：extract(day from timestamp)
            dsColumn = new StringBuilder("extract(day from ").append(dsColumn).append(")").toString();
        }
        // If no database check matched, the raw column is compared with the day number directly.
        FormulaEnums.ConditionSymbol opChar = FormulaEnums.ConditionSymbol.getEnumByKey(operVal);
        switch (opChar) {
            case equal:
                sb.append("(").append(dsColumn).append(" = ").append(dsColumnVal).append(")");
                break;
            case notEqual:
                // Not equal is greater or less than the day value; null columns are not included.
                sb.append("(").append(dsColumn).append(" > ").append(dsColumnVal).append(" or ").append(dsColumn).append(" < ").append(dsColumnVal).append(")");
                break;
            case greatThan:
                sb.append("(");
                sb.append(dsColumn).append(" > ").append(dsColumnVal);
                sb.append(")");
                break;
            case greatAndEqual:
                sb.append("(");
                sb.append(dsColumn).append(" >= ").append(dsColumnVal);
                sb.append(")");
                break;
            case lessThan:
                sb.append("(");
                sb.append(dsColumn).append(" < ").append(dsColumnVal);
                sb.append(")");
                break;
            case lessAndEqual:
                sb.append("(");
                sb.append(dsColumn).append(" <= ").append(dsColumnVal);
                sb.append(")");
                break;
            // Other operators use their key as SQL text against the unquoted day value.
            default:
                sb.append("(");
                String oper = opChar.getKey();
                if (FormulaEnums.ConditionSymbol.not_like == opChar) {
                    oper = opChar.getKey().replace("_", " ");
                }
                sb.append(dsColumn).append(" ").append(oper).append(" ").append(dsColumnVal);
                sb.append(")");
                break;
        }
        return sb.toString();
    }
}
