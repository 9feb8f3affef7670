/*
 * Detects the running database by comparing the cached DATABASE_NAME value from AppContext with
 * fixed product names, then emits dialect-specific SQL fragments from that result: a
 * null-replacement function call and a date-range condition. The fragment builders try the runtime
 * checks in a fixed order (SQL Server, Oracle, MySQL, then PostgreSQL), and the first match
 * decides the syntax; each check reads the cache again.
 */
package com.rentedex.ctp.report.utils;

import com.rentedex.ctp.common.AppContext;

/**
 * 报表工具类 一般工具，主要用来解决不同数据库语法不通的问题
 */
public class ReportDBUtils {
	
	/**
	 * 是否SQLServer数据库
	 * @return
	 */
	public static boolean isSQLServerRuntime() {

		String dbStr = "Microsoft SQL Server";
		
		String orgName = AppContext.getCache("DATABASE_NAME");
		// The match is exact and case-sensitive. Calling equals on the constant means a missing
		// cache value gives false instead of an exception.
		if (dbStr.equals(orgName)) {
			return true;
		} else {
			return false;
		}		
	}
	
	/**
	 * 是否Oracle数据库
	 * @return
	 */
	public static boolean isOracleRuntime() {

		String dbStr = "Oracle";
		
		String orgName = AppContext.getCache("DATABASE_NAME");
		if (dbStr.equals(orgName)) {
			return true;
		} else {
			return false;
		}		
	}
	
	/**
	 * 是否Mysql数据库
	 * @return
	 */
	public static boolean isMySQLRuntime() {

		String dbStr = "MySQL";
		
		String orgName = AppContext.getCache("DATABASE_NAME");

		if (dbStr.equals(orgName)) {
			return true;
		} else {
			return false;
		}		
	}
	
	/**
	 * 是否PostgreSQL数据库
	 * @return
	 */
	public static boolean isPostgreSQLRuntime() {

		String dbStr = "PostgreSQL";
		
		String orgName = AppContext.getCache("DATABASE_NAME");

		if (dbStr.equals(orgName)) {
			return true;
		} else {
			return false;
		}		
	}
	
	/**
	 * 是否达梦数据库  
	 * @return
	 */
	public static boolean isDMSQLRuntime() {

		String dbStr = "DM DBMS";
		
		String orgName = AppContext.getCache("DATABASE_NAME");
		if (dbStr.equals(orgName)) {
			return true;
		} else {
			return false;
		}		
	}
	
	/**
	 * IFNULL / ISNULL / NVL
	 * @param original
	 * @param value2Replace
	 * @return
	 */
	public static String ifNullFunctionAdaption(String original, String value2Replace) {
		
		// For DM or any unrecognised database fun stays empty, so the output is just a
		// parenthesised pair such as "( a , 0 ) ".
		String fun = "";
		if (isSQLServerRuntime()) {
			fun = "ISNULL";
		} else if (isOracleRuntime()) {
			fun = "NVL";
		} else if (isMySQLRuntime()) {
			fun = "IFNULL";
		} else if (isPostgreSQLRuntime()) {
			fun = "coalesce";
		}
		
		// Example: original "t.amount" and value2Replace "0" on Oracle give "NVL( t.amount , 0 )
		// ". Both arguments are inserted as raw SQL text.
		return fun + "( " + original + " , " + value2Replace + " ) ";
	}
	
	/**
	 * 按数据库生成日期区间条件（params[0]为起始值，params[1]为结束值）：
	 * <pre>
	 * SQLServer：DATEDIFF(dateType,'params[0]',field)>=0 AND DATEDIFF(dateType,'params[1]',field)<=0
	 * Oracle：TO_CHAR(field,dateType)>='params[0]' AND TO_CHAR(field,dateType)<='params[1]'
	 * MySQL：DATE_FORMAT(field,dateType)>='params[0]' AND DATE_FORMAT(field,dateType)<='params[1]'
	 * </pre>
	 * dateType为second时，Oracle使用'YYYY-MM-DD HH24:MI:SS'，MySQL使用'%Y-%m-%d %T'。
	 * 其他数据库返回空串。
	 *
	 * @param field
	 * @param dateType
	 * @param params
	 * @return
	 */
	public static String dateDiffSQL(String field, String dateType, String[] params) {

		// params must hold at least two elements, the start value at index 0 and the end value at
		// index 1.
		StringBuilder fun = new StringBuilder();
		if (isSQLServerRuntime()) {
			// DATEDIFF(unit, start, field) >= 0 means the field is on or after the start at that
			// unit. For example, field f, dateType day and params x and y give "
			// DATEDIFF(day,'x',f)>=0 AND DATEDIFF(day,'y',f)<=0 ".
			fun.append(" DATEDIFF(").append(dateType).append(",'").append(escapeLiteral(params[0])).append("',").append(field).append(")>=0");		
			fun.append(" AND DATEDIFF(").append(dateType).append(",'").append(escapeLiteral(params[1])).append("',").append(field).append(")<=0");		

			fun.append(" ");
		} else if (isOracleRuntime()) {
			String tempDateType = dateType;
			// Only "second" is mapped to a full timestamp format. Any other dateType is inserted
			// unchanged, so the caller must pass an already quoted Oracle format string.
			if ("second".equalsIgnoreCase(dateType)) {
				tempDateType = "'YYYY-MM-DD HH24:MI:SS'";
			}			
			// The comparison is on text. With the fixed-width, year-first timestamp format, text
			// order matches time order.
			fun.append(" TO_CHAR(").append(field).append(",").append(tempDateType).append(")>='").append(escapeLiteral(params[0])).append("'");		
			fun.append(" AND TO_CHAR(").append(field).append(",").append(tempDateType).append(")<='").append(escapeLiteral(params[1])).append("'");		

			fun.append(" ");
		} else if (isMySQLRuntime()) {
			String tempDateType = dateType;
			if ("second".equalsIgnoreCase(dateType)) {
				tempDateType = "'%Y-%m-%d %T'";
			}
			fun.append(" DATE_FORMAT(").append(field).append(",").append(tempDateType).append(")>='").append(escapeLiteral(params[0])).append("'");		
			fun.append(" AND DATE_FORMAT(").append(field).append(",").append(tempDateType).append(")<='").append(escapeLiteral(params[1])).append("'");		

			fun.append(" ");
		}
		
		// Any database other than SQL Server, Oracle or MySQL gets an empty string, which means no
		// condition.
		return fun.toString();
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value
	 * @return
	 */
	private static String escapeLiteral(String value) {
		// Doubling each single quote keeps a value inside its quoted SQL literal, so O'Brien
		// becomes O''Brien.
		return value == null ? null : value.replace("'", "''");
	}
	
}
