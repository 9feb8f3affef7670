/*
 * Produces MySQL text for date parts, formatted dates and grouping keys. getDateFormatSql wraps
 * its result in CONCAT(...), building a DATE_FORMAT call from getDateFormat's pattern when MONTH
 * is requested and otherwise using the inherited commonFormatSql; getConnection supplies a comma,
 * which matches that CONCAT argument list.
 */
package com.rentedex.ctp.form.formreport.data.bo.sql.select.db.sub;

import com.rentedex.ctp.form.formreport.data.bo.sql.select.db.DBHandle;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.format.DataEnum;

import java.text.MessageFormat;
import java.util.ArrayList;

public class MySQL extends DBHandle {

	@Override
	protected String getYear(String column) {
		StringBuilder sql = new StringBuilder(20);
		sql.append(MessageFormat.format("cast(year({0}) as char)", column));
		return sql.toString();
	}

	@Override
	protected String getMonth(String column) {
		StringBuilder sql = new StringBuilder(20);
		// month() returns a number, so the cast text has no leading zero: the third month gives 3.
		sql.append(MessageFormat.format("cast(month({0}) as char)", column));
		return sql.toString();
	}

	@Override
	protected String getDay(String column) {
		StringBuilder sql = new StringBuilder(20);
		sql.append(MessageFormat.format("cast(day({0}) as char)", column));
		return sql.toString();
	}

	@Override
	protected String getQuarter(String column) {
		StringBuilder sql = new StringBuilder(20);
		sql.append(MessageFormat.format("cast(quarter({0}) as char)", column));
		return sql.toString();
	}

	@Override
	public String getDateFormatSql(String column, ArrayList<Object> format) {
		StringBuilder sql = new StringBuilder(100);
		sql.append(" CONCAT(");
		if (format.contains(DataEnum.MONTH)) {
			// The doubled quotes put literal quotes around the pattern while {1} is still filled
			// in, giving DATE_FORMAT(col,'%Y-%m') for the list [YEAR, "-", MONTH].
			sql.append(MessageFormat.format("DATE_FORMAT({0},''{1}'')", column, getDateFormat(format)));
		} else {
			sql.append(commonFormatSql(column, format));
		}
		sql.append(")");
		return sql.toString();
	}

	/**
	 * Walks the list in order: YEAR, MONTH and DAY become %Y, %m and %d, any other DataEnum adds
	 * nothing, and each non-enum item is appended as its string form, so separators keep their
	 * place between the parts.
	 */
	protected String getDateFormat(ArrayList<Object> format) {
		StringBuilder sql = new StringBuilder(100);
		Object item;
		int size = format.size();
		for (int index = 0; index < size; index++) {
			item = format.get(index);
			if (item instanceof DataEnum) {
				DataEnum current = (DataEnum) item;
				switch (current) {
				case YEAR:
					sql.append("%Y");
					break;
				case MONTH:
					sql.append("%m");
					break;
				case DAY:
					sql.append("%d");
					break;

				default:
					break;
				}
			} else {
				sql.append(item);
			}
		}
		return sql.toString();
	}

	@Override
	protected String getConnection() {
		return ",";
	}
	
	@Override
	public String getGroupMonth(String sql) {
		return MessageFormat.format("DATE_FORMAT({0},''%Y-%m'')", sql);
	}
	
	@Override
	public String getGroupDay(String sql) {
		return MessageFormat.format("DATE_FORMAT({0},''%Y-%m-%d'')", sql);
	}
	
	@Override
	public String getGroupQuarter(String sql) {
		return MessageFormat.format("CONCAT(YEAR({0}),''-'',QUARTER({1}))", sql,sql);
	}
}
