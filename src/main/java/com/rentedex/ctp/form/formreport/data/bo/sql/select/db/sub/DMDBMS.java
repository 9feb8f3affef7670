/*
 * Turns a column expression into SQL text by wrapping it in to_char or cast through MessageFormat,
 * covering single date parts, date grouping keys, a minute-precision timestamp and a whole-number
 * cast; every method returns the same text as the Oracle class's method of the same name. Each
 * doubled single quote in a pattern comes out as one literal quote, so getYear("d") returns
 * to_char(d,'yyyy').
 */
package com.rentedex.ctp.form.formreport.data.bo.sql.select.db.sub;

import com.rentedex.ctp.form.formreport.data.bo.sql.select.db.DBHandle;

import java.text.MessageFormat;

public class DMDBMS extends DBHandle {

	@Override
	protected String getYear(String column) {
		StringBuilder sql = new StringBuilder(20);
		sql.append(MessageFormat.format("to_char({0},''yyyy'')", column));
		return sql.toString();
	}

	@Override
	protected String getMonth(String column) {
		StringBuilder sql = new StringBuilder(20);
		// The MM mask pads to two digits, so the third month gives 03.
		sql.append(MessageFormat.format("to_char({0},''MM'')", column));
		return sql.toString();
	}

	@Override
	protected String getDay(String column) {
		StringBuilder sql = new StringBuilder(20);
		sql.append(MessageFormat.format("to_char({0},''dd'')", column));
		return sql.toString();
	}

	@Override
	protected String getQuarter(String column) {
		StringBuilder sql = new StringBuilder(20);
		sql.append(MessageFormat.format("to_char({0},''q'')", column));
		return sql.toString();
	}

	@Override
	public String getHandleColum(String column) {
		StringBuilder sql = new StringBuilder(20);
		// No mask is passed, so the conversion follows the database's default format.
		sql.append(MessageFormat.format("to_char({0})", column));
		return sql.toString();
	}

	@Override
	protected String getConnection() {
		return "||";
	}

	@Override
	public String getFullFormatSql(String sql) {
		// HH24:mi keeps hours and minutes on a 24-hour clock and drops seconds.
		return MessageFormat.format("to_char({0},''yyyy-MM-dd HH24:mi'')",sql);
	}
	
	@Override
	public String getGroupMonth(String sql) {
		return MessageFormat.format("to_char({0},''yyyy-mm'')",sql);
	}
	
	@Override
	public String getGroupDay(String sql) {
		return MessageFormat.format("to_char({0},''yyyy-mm-dd'')",sql);
	}
	
	@Override
	public String getGroupQuarter(String sql) {
		return MessageFormat.format("to_char({0},''yyyy-q'')",sql);
	}
	
	@Override
	public String getStaticsField(String sqlColumn) {
		return MessageFormat.format("cast({0} as decimal(18,0)) ", sqlColumn);
	}
	
}
