/*
 * Produces Oracle SQL fragments by wrapping a column expression in to_char masks for date parts,
 * grouping keys and a minute-precision timestamp, or in a cast for numbers. Doubled single quotes
 * in each MessageFormat pattern become literal quotes, so getGroupMonth("d") returns
 * to_char(d,'yyyy-mm').
 */
package com.rentedex.ctp.form.formreport.data.bo.sql.select.db.sub;

import com.rentedex.ctp.form.formreport.data.bo.sql.select.db.DBHandle;

import java.text.MessageFormat;

public class Oracle extends DBHandle {

	@Override
	protected String getYear(String column) {
		StringBuilder sql = new StringBuilder(20);
		sql.append(MessageFormat.format("to_char({0},''yyyy'')", column));
		return sql.toString();
	}

	@Override
	protected String getMonth(String column) {
		StringBuilder sql = new StringBuilder(20);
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
		// The q mask gives the quarter as one digit, 1 to 4.
		sql.append(MessageFormat.format("to_char({0},''q'')", column));
		return sql.toString();
	}

	@Override
	public String getHandleColum(String column) {
		StringBuilder sql = new StringBuilder(20);
		sql.append(MessageFormat.format("to_char({0})", column));
		return sql.toString();
	}

	@Override
	protected String getConnection() {
		return "||";
	}

	@Override
	public String getFullFormatSql(String sql) {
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
		// The key is the four-digit year, a hyphen and the quarter digit, so months one to three
		// of a year share one key.
		return MessageFormat.format("to_char({0},''yyyy-q'')",sql);
	}
	
	@Override
	public String getStaticsField(String sqlColumn) {
		// decimal(18,0) keeps no fractional digits; the trailing space stays in the returned text.
		return MessageFormat.format("cast({0} as decimal(18,0)) ", sqlColumn);
	}
}
