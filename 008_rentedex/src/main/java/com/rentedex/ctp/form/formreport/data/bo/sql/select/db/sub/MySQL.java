/*
 * Builds MySQL fragments for date parts, date grouping keys, enum ids and report header values.
 * getDateFormatSql always wraps its result in CONCAT( ). When the format list has MONTH, it turns
 * the list into a DATE_FORMAT pattern through getDateFormat; otherwise the inherited
 * commonFormatSql fills the CONCAT. Methods keep no state between calls.
 */
package com.rentedex.ctp.form.formreport.data.bo.sql.select.db.sub;

import com.rentedex.ctp.form.formreport.data.bo.sql.select.db.DBHandle;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.format.DataEnum;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * <p>Title       : MySQL</p>
 * <p>Description : MySQL</p>
 */
public class MySQL extends DBHandle {

	protected String getYear(String column) {
		StringBuilder sql=new StringBuilder(20);
		sql.append(MessageFormat.format("cast(year({0}) as char)",column));
		return sql.toString();
	}

	protected String getMonth(String column) {
		StringBuilder sql = new StringBuilder(20);
		sql.append(MessageFormat.format("cast(month({0}) as char)",column));
		return sql.toString();
	}

	protected String getDay(String column) {
		StringBuilder sql=new StringBuilder(20);
		sql.append(MessageFormat.format("cast(day({0}) as char)",column));
		return sql.toString();
	}

	protected String getQuarter(String column) {
		StringBuilder sql=new StringBuilder(20);
		sql.append(MessageFormat.format("cast(quarter({0}) as char)",column));
		return sql.toString();
	}
	
	@Override
    public String getDateFormatSql(String column,ArrayList<Object> format){
        StringBuilder sql = new StringBuilder(100);
		sql.append(" CONCAT(");
        // Any list containing MONTH takes this branch; for example, [YEAR, "-", MONTH] with column
        // t.d yields CONCAT(DATE_FORMAT(t.d,'%Y-%m')).
        if(format.contains(DataEnum.MONTH)){
        	sql.append(MessageFormat.format("DATE_FORMAT({0},''{1}'')", column,getDateFormat(format)));
        }else{
        	sql.append(commonFormatSql(column,format));
        }  
		sql.append(")");
        return sql.toString();
    }
	
	protected String getDateFormat(ArrayList<Object> format){
		StringBuilder sql = new StringBuilder(100);
		// YEAR, MONTH and DAY map to MySQL specifiers, and other enum values add nothing. Any
		// non-enum object is appended through its string form as a literal separator, in list
		// order.
		for(int i = 0,j = format.size();i<j;i++){
			Object o = format.get(i);
			if(o instanceof DataEnum){
				DataEnum cur = ((DataEnum)o);
				switch(cur){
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
			}else{
				sql.append(o);
			}
		}
		return sql.toString();
	}
	
	protected String getConnection() {
		// A comma joins pieces only as arguments of a CONCAT call, such as the one
		// getDateFormatSql opens, since MySQL treats || as logical OR by default.
		return ",";
	}

	/**
	 * 返回跟字段类型相关的月格式字段，统一处理
	 */
	public String getGroupMonth(String sql) {
		return MessageFormat.format("DATE_FORMAT({0},''%Y-%m'')", sql);
	}

	/**
	 * 返回跟字段类型相关的天格式字段，统一处理
	 */
	public String getGroupDay(String sql) {
		return MessageFormat.format("DATE_FORMAT({0},''%Y-%m-%d'')", sql);
	}

	/**
	 * 返回跟字段类型相关的 季度 格式字段，统一处理
	 */
	public String getGroupQuarter(String sql) {
		return MessageFormat.format("CONCAT(YEAR({0}),''-'',QUARTER({1}))", sql, sql);
	}

	@Override
	public String getEnumId(String enumFieldName, String field) {
		return MessageFormat.format("CAST({0}.{1} AS CHAR)", enumFieldName, field);
	}

	@Override
	public String getReportHeadVal(String value) {
		if(null != value) {
			// The pattern matches a single backslash and the replacement emits two, so a\b becomes
			// a\\b, in line with MySQL's backslash escaping in string literals; a null value is
			// returned unchanged.
			value = value.replaceAll("\\\\", "\\\\\\\\");
		}
		return value;
	}

}
