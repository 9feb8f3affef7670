/*
 * Produces PostgreSQL SQL fragments with to_char masks for date parts and grouping keys and a cast
 * for numbers, returning the same text as the Oracle class except that it does not override
 * getHandleColum.
 */
package com.rentedex.ctp.form.formreport.data.bo.sql.select.db.sub;

import com.rentedex.ctp.form.formreport.data.bo.sql.select.db.DBHandle;

import java.text.MessageFormat;

public class PostgreSQL extends DBHandle {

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
		sql.append(MessageFormat.format("to_char({0},''q'')", column));
		return sql.toString();
	}

	@Override
	protected String getConnection() {
		// || is the standard SQL string concatenation operator, used here where SQL Server uses +
		// and MySQL a comma.
		return "||";
	}

	@Override
	public String getFullFormatSql(String sql) {
		return MessageFormat.format("to_char({0},''yyyy-MM-dd HH24:mi'')",sql);
	}
	
	@Override
	public String getGroupMonth(String sql) {
		// Lowercase mm means month in to_char, the same as MM in getMonth, so the key has the form
		// yyyy-mm with a padded month.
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
