/*
 * Produces SQL Server text for date parts, formatted dates and grouping keys, built on DATEPART,
 * CAST and CONVERT instead of a format mask. getDateFormatSql picks a fixed conversion from the
 * requested parts and hands every other combination to the inherited commonFormatSql.
 */
package com.rentedex.ctp.form.formreport.data.bo.sql.select.db.sub;

import com.rentedex.ctp.form.formreport.data.bo.sql.select.db.DBHandle;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.format.DataEnum;

import java.text.MessageFormat;
import java.util.ArrayList;

public class MicrosoftSQLServer extends DBHandle {

	@Override
	public String getDateFormatSql(String column, ArrayList<Object> format) {
		String sql = null;
		// DAY is tested before MONTH, so a list holding both gets the ten-character form; style
		// 120 begins with yyyy-mm-dd, and varchar(10) or varchar(7) cuts it to yyyy-mm-dd or
		// yyyy-mm, whatever separators the list holds.
		if (format.contains(DataEnum.DAY)) {
			sql = MessageFormat.format("convert(varchar(10),{0}, 120)", column);
		} else if(format.contains(DataEnum.MONTH)) {
			sql = MessageFormat.format("convert(varchar(7),{0}, 120)", column);
		} else {
			sql = commonFormatSql(column, format);
		}
		return sql;
	}

	@Override
	protected String getYear(String column) {
		StringBuilder sql = new StringBuilder(20);
		sql.append(MessageFormat.format("CAST(DATEPART(yy,{0}) as varchar)", column));
		return sql.toString();
	}

	@Override
	protected String getMonth(String column) {
		StringBuilder sql = new StringBuilder(20);
		// DATEPART returns an integer, so the cast text has no leading zero: the third month
		// becomes 3, not 03.
		sql.append(MessageFormat.format("CAST(DATEPART(mm,{0}) as varchar)", column));
		return sql.toString();
	}

	@Override
	protected String getDay(String column) {
		StringBuilder sql = new StringBuilder(20);
		sql.append(MessageFormat.format("CAST(DATEPART(dd,{0}) as varchar)", column));
		return sql.toString();
	}

	@Override
	protected String getQuarter(String column) {
		StringBuilder sql = new StringBuilder(20);
		sql.append(MessageFormat.format("CAST(DATEPART(q,{0}) as varchar)", column));
		return sql.toString();
	}

	@Override
	protected String getConnection() {
		return "+";
	}

	@Override
	public String getFullFormatSql(String sql) {
		// varchar(16) keeps the first 16 characters of style 120, which is yyyy-mm-dd hh:mi.
		return MessageFormat.format("convert(varchar(16), {0}, 120)", sql);
	}
	
	@Override
	public String getGroupMonth(String sql) {
		return MessageFormat.format("CONVERT({0},{1},23)", "VARCHAR(7)",sql);
	}
	
	@Override
	public String getGroupDay(String sql) {
		// Style 23 is the ten-character yyyy-mm-dd, so VARCHAR(12) keeps it whole while VARCHAR(7)
		// in getGroupMonth stops at yyyy-mm.
		return MessageFormat.format("CONVERT({0},{1},23)", "VARCHAR(12)", sql);
	}
	
	@Override
	public String getGroupQuarter(String sql) {
		// The expression goes in twice, once per DATEPART, and the doubled quotes yield the
		// literal '-' between year and quarter.
		return MessageFormat.format("cast(DATEPART(YEAR,{0}) as varchar)+''-''+cast(DATEPART(Quarter,{1}) as varchar)", sql,sql);
	}
}
