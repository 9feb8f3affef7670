/*
 * Builds Oracle fragments for date parts, grouping keys, numeric casts and enum ids by filling a
 * column expression into to_char or cast templates with MessageFormat; methods keep no shared
 * state. A doubled single quote in a pattern yields one literal quote, so getGroupMonth("t.d")
 * returns to_char(t.d,'yyyy-mm').
 */
package com.rentedex.ctp.form.formreport.data.bo.sql.select.db.sub;

import com.rentedex.ctp.form.formreport.data.bo.sql.select.db.DBHandle;

import java.text.MessageFormat;

/**
 * <p>Title       : Oracle</p>
 * <p>Description : Oracle</p>
 */
public class Oracle extends DBHandle {

	protected String getYear(String column) {
		StringBuilder sql = new StringBuilder(20);
		sql.append(MessageFormat.format("to_char({0},''yyyy'')", column));
		return sql.toString();
	}

	protected String getMonth(String column) {
		StringBuilder sql = new StringBuilder(20);
		sql.append(MessageFormat.format("to_char({0},''MM'')", column));
		return sql.toString();
	}

	protected String getDay(String column) {
		StringBuilder sql = new StringBuilder(20);
		sql.append(MessageFormat.format("to_char({0},''dd'')", column));
		return sql.toString();
	}

	protected String getQuarter(String column) {
		StringBuilder sql = new StringBuilder(20);
		sql.append(MessageFormat.format("to_char({0},''q'')", column));
		return sql.toString();
	}

	
	public String getHandleColum(String column) {
		StringBuilder sql = new StringBuilder(20);
		// With no format mask, to_char converts the value to text using the session defaults.
		sql.append(MessageFormat.format("to_char({0})", column));
		return sql.toString();
	}

	protected String getConnection() {
		return "||";
	}

	@Override
	public String getFullFormatSql(String sql) {
		// HH24:mi gives a 24-hour clock with minutes and no seconds.
		return MessageFormat.format("to_char({0},''yyyy-MM-dd HH24:mi'')", sql);
	}

	/**
	 * 返回跟字段类型相关的月格式字段，统一处理
	 */
	public String getGroupMonth(String sql) {
		return MessageFormat.format("to_char({0},''yyyy-mm'')", sql);
	}

	/**
	 * 返回跟字段类型相关的天格式字段，统一处理
	 */
	public String getGroupDay(String sql){
		return MessageFormat.format("to_char({0},''yyyy-mm-dd'')", sql);
	}

	/**
	 * 返回跟字段类型相关的 季度 格式字段，统一处理
	 */
	public String getGroupQuarter(String sql){
		return MessageFormat.format("to_char({0},''yyyy-q'')", sql);
	}

	@Override
	public String getStaticsField(String sqlColumn){
		// Precision 18 with scale 0 removes the fractional digits of the value.
		return MessageFormat.format("cast({0} as decimal(18,0)) ", sqlColumn);
	}

	@Override
	public String getEnumId(String enumFieldName, String field) {
		return MessageFormat.format("to_char({0}.{1})", enumFieldName, field);
	}
}
