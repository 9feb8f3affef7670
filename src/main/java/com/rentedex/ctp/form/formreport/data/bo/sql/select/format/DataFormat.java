/*
 * Builds the ordered list of date parts and separators for a column's date type. Year, month and
 * quarter pair each DataEnum part with a localized label, day joins parts with dashes, and any
 * other or empty date type gives an empty list.
 */
package com.rentedex.ctp.form.formreport.data.bo.sql.select.format;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.report.design.po.ColumnCfg;

import java.util.ArrayList;

public class DataFormat {
	/**
	 * Matching is case-insensitive. For example, "month" gives [YEAR, year label, MONTH, month
	 * label], the list passed to DBHandle.getDateFormatSql.
	 */
	public static ArrayList<Object> getDataFormat(ColumnCfg columnCfg){
		ArrayList<Object> temp = new ArrayList<Object>();
		
		if("year".equalsIgnoreCase(columnCfg.getDateType())){
			temp.add(DataEnum.YEAR);
			temp.add(ResourceUtil.getString("report.year"));
		}else if("month".equalsIgnoreCase(columnCfg.getDateType())){
			temp.add(DataEnum.YEAR);
			temp.add(ResourceUtil.getString("report.year"));
			temp.add(DataEnum.MONTH);
			temp.add(ResourceUtil.getString("report.month"));
		}else if("quarter".equalsIgnoreCase(columnCfg.getDateType())){
			temp.add(DataEnum.YEAR);
			temp.add(ResourceUtil.getString("report.year"));
			temp.add(DataEnum.QUARTER);
			temp.add(ResourceUtil.getString("report.quarter"));
		}else if("day".equalsIgnoreCase(columnCfg.getDateType())){
			temp.add(DataEnum.YEAR);
			temp.add("-");
			temp.add(DataEnum.MONTH);
			temp.add("-");
			temp.add(DataEnum.DAY);
			
		}
		
		return temp;
	}
}
