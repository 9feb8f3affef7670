/*
 * Builds SQL Server fragments for date parts, date grouping keys and enum ids by filling a column
 * expression into MessageFormat templates built on DATEPART, CAST and CONVERT. getDateFormatSql
 * picks the grouping form from the format list: day grouping first, then month, and otherwise the
 * inherited commonFormatSql. Methods keep no state, and the column text is inserted verbatim.
 */
package com.rentedex.ctp.form.formreport.data.bo.sql.select.db.sub;

import com.rentedex.ctp.form.formreport.data.bo.sql.select.db.DBHandle;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.format.DataEnum;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * <p>Title       : MicrosoftSQLServer</p>
 * <p>Description : MicrosoftSQLServer</p>
 */
public class MicrosoftSQLServer extends DBHandle {

	
	@Override
    public String getDateFormatSql(String column,ArrayList<Object> format){
        String sql=null;
        // DAY is tested before MONTH, so a list holding both, such as [YEAR, MONTH, DAY], groups
        // by day.
        if(format.contains(DataEnum.DAY)){
           sql = this.getGroupDay(column);
        }else if(format.contains(DataEnum.MONTH)){
           sql = this.getGroupMonth(column);
		}else{
			sql=commonFormatSql(column,format);
		}
        return sql;
    }
	
	protected String getYear(String column) {
		StringBuilder sql=new StringBuilder(20);
		// DATEPART returns an integer, and the cast to varchar lets the part join other text with
		// + instead of being added numerically.
		sql.append(MessageFormat.format("CAST(DATEPART(yy,{0}) as varchar)",column));
		return sql.toString();
	}

	protected String getMonth(String column) {
		StringBuilder sql = new StringBuilder(20);
		sql.append(MessageFormat.format("CAST(DATEPART(mm,{0}) as varchar)",column));
		return sql.toString();
	}

	protected String getDay(String column) {
		StringBuilder sql=new StringBuilder(20);
		sql.append(MessageFormat.format("CAST(DATEPART(dd,{0}) as varchar)",column));
		return sql.toString();
	}

	protected String getQuarter(String column) {
		StringBuilder sql=new StringBuilder(20);
		sql.append(MessageFormat.format("CAST(DATEPART(q,{0}) as varchar)",column));
		return sql.toString();
	}

	protected String getConnection() {
		return "+";
	}


	@Override
	public String getFullFormatSql(String sql) {
		return MessageFormat.format("convert(varchar(16), {0}, 120)", sql);
	}

	/**
	 * 返回跟字段类型相关的月格式字段，统一处理
	 */
	public String getGroupMonth(String sql) {
		// Style 120 renders yyyy-mm-dd hh:mi:ss. The VARCHAR(7) target truncates that to yyyy-mm,
		// VARCHAR(10) below keeps yyyy-mm-dd, and varchar(16) above keeps the minutes.
		return MessageFormat.format("CONVERT({0},{1},120)", "VARCHAR(7)", sql);
	}

	/**
	 * 返回跟字段类型相关的天格式字段，统一处理
	 */
	public String getGroupDay(String sql) {
		return MessageFormat.format("CONVERT({0},{1},120)", "VARCHAR(10)", sql);
	}

	/**
	 * 返回跟字段类型相关的 季度 格式字段，统一处理
	 */
	public String getGroupQuarter(String sql) {
		// The quarter is not zero-padded, so the key reads year, hyphen, then a single quarter
		// digit. The same column fills both placeholders, and the doubled quotes produce the
		// literal '-'.
		return MessageFormat.format("cast(DATEPART(YEAR,{0}) as varchar)+''-''+cast(DATEPART(Quarter,{1}) as varchar)", sql,sql);
	}

	@Override
	public String getEnumId(String enumFieldName, String field) {
		return MessageFormat.format("CAST({0}.{1} AS nvarchar(20))", enumFieldName,field);
	}

}
