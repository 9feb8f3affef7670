/*
 * Lists the chart types, each with a numeric key from 1 to 9 and an i18n resource key that getText
 * resolves through ResourceUtil on every call.
 */
package com.rentedex.ctp.report.engine.enums;

import com.rentedex.ctp.common.i18n.ResourceUtil;

public enum ReportChartEnums {
	column(1,"vreport.stats.section.column"),
	bar(2,"vreport.stats.section.bar"),
	line(3,"vreport.stats.section.line"),
	area(4,"vreport.stats.section.area"),
	pie(5,"vreport.stats.section.pie"),
	ring (6,"vreport.stats.section.ring"),
	radar(7,"vreport.stats.section.radar"),
	map(8,"vreport.stats.section.map"),
	funnel(9,"vreport.stats.section.funnel");
	
	private Integer key;
	private String text;
	
	private ReportChartEnums(Integer key,String text){
		this.key=key;
		this.text=text;
	}

	public Integer getKey() {
		return key;
	}

	/**
	 * Enum constants are single shared instances, so these setters change the value for every user
	 * of the constant.
	 */
	public void setKey(Integer key) {
		this.key = key;
	}

	public String getText() {
		return ResourceUtil.getString(text);
	}

	public void setText(String text) {
		this.text = text;
	}
}
