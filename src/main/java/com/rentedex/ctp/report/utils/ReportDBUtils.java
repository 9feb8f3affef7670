/*
 * Detects the running database from the DATABASE_NAME value in the application cache and builds
 * SQL fragments in that database's dialect. Every isXxxRuntime check compares the cached name
 * exactly and case-sensitively. The two builders repeat these checks on each call, so a changed
 * cache value takes effect at once.
 */
package com.rentedex.ctp.report.utils;

import com.rentedex.ctp.common.AppContext;

public class ReportDBUtils {
    
    /**
     * 判断是否为SQLServer数据库
     * @return
     */
    public static boolean isSQLServerRuntime() {
        return "Microsoft SQL Server".equals(AppContext.getCache("DATABASE_NAME"));
    }

    /**
     * 判断是否为Oracle数据库
     * @return
     */
    public static boolean isOracleRuntime() {
        return "Oracle".equals(AppContext.getCache("DATABASE_NAME"));
    }

    public static boolean isMySQLRuntime() {
        return "MySQL".equals(AppContext.getCache("DATABASE_NAME"));
    }

    public static boolean isPostgreSQLRuntime() {
        return "PostgreSQL".equals(AppContext.getCache("DATABASE_NAME"));
    }
    
    public static boolean isDMSQLRuntime() {
        return "DM DBMS".equals(AppContext.getCache("DATABASE_NAME"));
    }

    /**
     * 检查替换SQL中类似的 ISNULL 、 NVL函数
     * @param orignal
     * @param value2Replace
     * @return
     */
    public static String ifNullFunctionAdaption(String orignal, String value2Replace) {
        // For DM DBMS or any other name, fun stays empty and the result is just "( orignal ,
        // value2Replace ) "; on MySQL, ("a.x", "0") gives "IFNULL( a.x , 0 ) ".
        String fun = "";
        if (isSQLServerRuntime()) {
            fun = "ISNULL";
        }
        else if (isOracleRuntime()) {
            fun = "NVL";
        }else if(isMySQLRuntime()){
            fun = "IFNULL";
        }else if(isPostgreSQLRuntime()){
            fun = "coalesce";
        }
        return fun + "( " + orignal + " , " + value2Replace + " ) ";
    }

    /**
     * 获取指定时间段的 where 片段
     * @param field     字段名
     * @param dateType  时间类型精度
     * @param params    开始结束时间，必须是2个元素的数组
     * @return
     */
    public static String dateDiffSQL(String field, String  dateType,String[] params) {
        // On the three handled databases, params needs at least two entries, start then end, and
        // fewer throw ArrayIndexOutOfBoundsException; any other database yields an empty string.
        StringBuilder fun = new StringBuilder();
        if (isSQLServerRuntime()) {
            // DATEDIFF(unit, start, field) >= 0 and DATEDIFF(unit, end, field) <= 0 keep field
            // between both bounds, inclusive, at the dateType precision.
            fun.append(" DATEDIFF(").append(dateType).append(",'").append(escapeSqlLiteral(params[0])).append("',").append(field).append(")>=0");
            fun.append(" AND DATEDIFF(").append(dateType).append(",'").append(escapeSqlLiteral(params[1])).append("',").append(field).append(")<=0");
            fun.append(" ");
        }
        else if (isOracleRuntime()) {
            String tempDateType = dateType;
            // Only "second" is mapped to a format; any other dateType is used verbatim as the
            // TO_CHAR format and so must already be a quoted format string.
            if("second".equalsIgnoreCase(dateType)){
                tempDateType = "'YYYY-MM-DD HH24:MI:SS'";
            }
            fun.append(" TO_CHAR(").append(field).append(",").append(tempDateType).append(")>='").append(escapeSqlLiteral(params[0])).append("'");
            fun.append(" AND TO_CHAR(").append(field).append(",").append(tempDateType).append(")<='").append(escapeSqlLiteral(params[1])).append("'");
            fun.append(" ");
        }else if(isMySQLRuntime()){
            String tempDateType = dateType;
            if("second".equalsIgnoreCase(dateType)){
                tempDateType = "'%Y-%m-%d %T'";
            }
            // With field t, "second" and {"x","y"} this builds " DATE_FORMAT(t,'%Y-%m-%d %T')>='x'
            // AND DATE_FORMAT(t,'%Y-%m-%d %T')<='y' ", which compares formatted text.
            fun.append(" DATE_FORMAT(").append(field).append(",").append(tempDateType).append(")>='").append(escapeSqlLiteral(params[0])).append("'");
            fun.append(" AND DATE_FORMAT(").append(field).append(",").append(tempDateType).append(")<='").append(escapeSqlLiteral(params[1])).append("'");
            fun.append(" ");
        }
        return fun.toString();
    }

    /**
     * 转义单引号，使值可安全放入SQL字符串字面量中
     */
    private static String escapeSqlLiteral(String value) {
        // Doubles each single quote, so "it's" becomes "it''s"; null stays null and is appended as
        // the text null.
        return value == null ? null : value.replace("'", "''");
    }

}
