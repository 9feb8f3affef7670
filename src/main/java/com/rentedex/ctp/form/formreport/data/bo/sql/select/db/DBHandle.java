/*
 * Turns a date column into database-specific SQL expressions for formatting and grouping.
 * Subclasses supply the year, month, day and quarter expressions, the group-by expressions and the
 * string concatenation operator. commonFormatSql combines these following a format list of
 * DataEnum parts and literal strings. getHandleColum and getStaticsField return the column
 * unchanged here, so subclasses may override them.
 */
package com.rentedex.ctp.form.formreport.data.bo.sql.select.db;

import com.rentedex.ctp.form.formreport.data.bo.sql.select.format.DataEnum;
import com.rentedex.ctp.util.Strings;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * 处理与数据库相关的逻辑，一般会有多个数据库的处理
 */
public abstract class DBHandle {
	
	/**
	 * 获取sql语句中的年
	 */
	protected abstract String getYear(String column);
	
	/**
	 * 获取sql语句中的月
	 */
	protected abstract String getMonth(String column);
	
	/**
	 * 获取sql语句中的日
	 */
	protected abstract String getDay(String column);
	
	/**
	 * 获取sql语句中的季度
	 */
	protected abstract String getQuarter(String column);
	
	/**按格式拼接日期sql*/
	public String getDateFormatSql(String column, ArrayList<Object> format){
		// Delegates to commonFormatSql; subclasses can override it to use native formatting.
		return this.commonFormatSql(column, format);
	}
	
	/**
	 * 获取处理后的统计字段名称，如果当前是日期类型的字段，则使用函数的具体名称，否则直接返回原值
	 * @param column
	 * @return
	 */
	public String getHandleColum(String column){
		return column;
	}
	
	protected String commonFormatSql(String column, ArrayList<Object> format){
		StringBuilder sql = new StringBuilder(100);
		
		// A DataEnum item becomes its date-part expression and any other item becomes a quoted
		// literal, with the connector after each. For [YEAR, "-", MONTH], this gives year(col) C
		// '-' C month(col) C.
		for(int i=0, j = format.size(); i < j; i++){
			Object o = format.get(i);
			if(o instanceof DataEnum){
				DataEnum cur = (DataEnum)o;
				switch(cur){
				case YEAR: sql.append(getYear(column)); break;
				case MONTH: sql.append(getMonth(column)); break;
				case DAY: sql.append(getDay(column)); break;
				case QUARTER: sql.append(getQuarter(column)); break;
				}
			}else{
				sql.append("'").append(o).append("'");
			}
			
			sql.append(getConnection());
		}

		// Cuts the trailing connector at its last index and appends a space.
		return sql.substring(0, sql.lastIndexOf(getConnection())).concat(" ");
	}
	
	/**返回拼写字符的连接操作*/
	protected abstract String getConnection();
	
	/**
	 * 该字段声明为日期类型，在查询时需要截取
	 */
	public String getFullFormatSql(String sql){
		// Text longer than 16 characters gets DATE_FORMAT at minute precision; the doubled quotes
		// are MessageFormat escapes that yield single quotes. Shorter or blank text falls back to
		// day grouping.
		if(Strings.isNotBlank(sql) && sql.length() > 16){
			return MessageFormat.format("DATE_FORMAT({0},''%Y-%m-%d %H:%i'')", sql);
		}else{
			return getGroupDay(sql);
		}
	}

	/**时间以月为统计单位*/
	public abstract String getGroupMonth(String sql);
	
	/**时间以日为统计单位*/
	public abstract String getGroupDay(String sql);
	
	/**时间以季度为统计单位*/
	public abstract String getGroupQuarter(String sql);
	
	public String buildDateGroupSql(String sql, DataEnum dateEnum){
		StringBuilder groupBy = new StringBuilder(50);
		switch (dateEnum) {
		case YEAR:
			// Year grouping reuses getYear, since there is no separate group method for years.
			groupBy.append(getYear(sql));
			break;
		case MONTH:
			groupBy.append(getGroupMonth(sql));
			break;
		case DAY:
			groupBy.append(getGroupDay(sql));
			break;
		case QUARTER:
			groupBy.append(getGroupQuarter(sql));
			break;
		// Any other value leaves the result empty.
		default:
			break;
		}
		return groupBy.toString();
	}
	
	/**待统计的字段*/
	public String getStaticsField(String sqlColumn){
		return sqlColumn;
	}
}
