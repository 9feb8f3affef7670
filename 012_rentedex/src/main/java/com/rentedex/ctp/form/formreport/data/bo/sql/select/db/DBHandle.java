/*
 * Builds database-specific SQL date expressions from abstract hooks that subclasses supply: year,
 * month, day and quarter extractors, grouping variants, and the operator that joins pieces.
 * commonFormatSql assembles a list of DataEnum parts and literal separators into one expression.
 * buildDateGroupSql picks one grouping expression per date unit. The remaining public methods pass
 * values through, qualify them or escape them, so subclasses can override each step.
 */
package com.rentedex.ctp.form.formreport.data.bo.sql.select.db;

import com.rentedex.ctp.form.formreport.data.bo.sql.select.format.DataEnum;
import com.rentedex.ctp.util.Strings;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;

public abstract class DBHandle {

	public DBHandle(){
	}
	
	protected abstract String getYear(String column);
	protected abstract String getMonth(String column);
	protected abstract String getDay(String column);
	protected abstract String getQuarter(String column);//季度的格式化和取值方式有所不同！
	
	public String getDateFormatSql(String column,ArrayList<Object> dateAttr){ 
		return commonFormatSql(column, dateAttr);
	}
	
	public String getHandleColum(String column){ 
		return column;
	}
	
	/**
	 * Each DataEnum part maps to its hook, CONNECTOR adds nothing, and any other object becomes a
	 * quoted literal. getConnection() follows every entry; the last one is cut off and a space is
	 * appended. With connector C, [YEAR, "-", MONTH] yields getYear(col) C '-' C getMonth(col)
	 * plus a space. The list needs at least one entry so the cut can find a connector.
	 */
	protected String commonFormatSql(String column,ArrayList<Object> dateAttr){ 
		StringBuilder sql =  new StringBuilder(100);
		DataEnum cur = null;
		for(int i=0,j = dateAttr .size();i<j;i++){
			Object o = dateAttr.get(i);
			if(o instanceof DataEnum ){
				cur = (DataEnum)o;
				switch (cur) {
					case YEAR:
						sql.append(getYear(column));
						break;
					case MONTH:
						sql.append(getMonth(column));
						break;
					case DAY:
						sql.append(getDay(column));
						break;
					case QUARTER:
						sql.append(getQuarter(column));
						break;
					default:
								
						break;
				}
				
			}else{
				sql.append("'").append(o).append("'");
			}
			sql.append(getConnection());
		}
		return sql.substring(0, sql.lastIndexOf(getConnection())).concat(" ");
		
	}
	
	protected abstract String getConnection();
	
	public String getFullFormatSql(String sql){
		// Input longer than 16 characters is formatted to the minute; MessageFormat turns each
		// doubled quote into one, giving DATE_FORMAT(x,'%Y-%m-%d %H:%i'). Blank or shorter input
		// goes to getGroupDay.
		if(Strings.isNotBlank(sql) && sql.length()>16){//录入的成员值，为：yyyy-mm-dd HH:mm  长度为：16=10+6
			return MessageFormat.format("DATE_FORMAT({0},''%Y-%m-%d %H:%i'')", sql);
		} else{
			return getGroupDay(sql);
		}
	}
	
	public abstract String getGroupMonth(String column); 
	public abstract String getGroupDay(String column);    
	public abstract String getGroupQuarter(String column);//季度
	
	public String buildDateGroupSql(String sql,DataEnum dateEnum){
		StringBuilder groupBy = new StringBuilder(50);
		// YEAR reuses getYear because there is no separate year grouping hook. CONNECTOR returns
		// an empty string, and a null dateEnum throws NullPointerException at the switch.
		switch (dateEnum) {
		case YEAR:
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
		default:
			break;
		} 
		return groupBy.toString();
	} 
	
	/**
	 * 针对查询中，统计查询时使用
	 * @param sqlColumn
	 * @return
	 */
	public String getStaticsField(String sqlColumn){
		return sqlColumn;
	}
	
	public String getEnumId(String enumFieldName,String field){
		return MessageFormat.format("{0}.{1}", enumFieldName,field);
	}
	
	/**
	 * 对表头输入框录入的值进行sql转义
	 * @param val
	 * @return
	 */
	public String getReportHeadVal(String val){
		// escapeSql doubles single quotes, so O'Brien becomes O''Brien; it adds no surrounding
		// quotes.
		return StringEscapeUtils.escapeSql(val);
	}
}
