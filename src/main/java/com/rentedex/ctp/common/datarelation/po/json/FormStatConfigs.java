/*
 * Holds the settings of a statistics-template data relation: the query template, custom
 * conditions, totalled columns, table and chart options, and chart items.
 * DataRelationUtil.parseConfigs2JSON fills it from a request parameter map. It first turns
 * customCondItemList and chartItemList from lists of maps into FormCondItem and FormStatChartItem
 * beans, then copies the remaining values. Only vertical2 has a default; every other getter
 * returns the stored value, which may be null.
 */
package com.rentedex.ctp.common.datarelation.po.json;

import com.rentedex.ctp.common.datarelation.bo.FormCondItem;

import java.util.List;

public class FormStatConfigs {
	
	/**统计模板*/
	private String formQueryId;
	
	/**表单模板ID*/
	private String formAppId;
	
	/**自定义查询条件*/
	private List<FormCondItem> customCondItemList;
	
	/**需要合计的字段名称*/
	private List<String> showColNameList;
	
	/**选项-展示列表 */
	private Integer showTable;
	
	/**选项- 分页*/
	private Integer pageSize;
	
	/**选项-展示方式, 竖向就为true */
	private Boolean vertical2;
	
	/**选项-展示图形*/
	private Integer showChart;
	/**图形类型*/
	private Integer chartType;
	
	/**图形配置*/
	private List<FormStatChartItem> chartItemList;
	
	/**选项-展示列表1-动态刷新 2-静态展示*/
	private String range;
	
	public String getFormQueryId() {
		return formQueryId;
	}
	public void setFormQueryId(String formQueryId) {
		this.formQueryId = formQueryId;
	}
	public String getFormAppId() {
		return formAppId;
	}
	public void setFormAppId(String formAppId) {
		this.formAppId = formAppId;
	}
	public List<FormCondItem> getCustomCondItemList() {
		return customCondItemList;
	}
	public void setCustomCondItemList(List<FormCondItem> customCondItemList) {
		this.customCondItemList = customCondItemList;
	}
	public List<String> getShowColNameList() {
		return showColNameList;
	}
	public void setShowColNameList(List<String> showColNameList) {
		this.showColNameList = showColNameList;
	}
	/**
	 * Unlike the query-template settings, an unset page size comes back as null here, so callers
	 * must handle null before unboxing.
	 */
	public Integer getPageSize() {
		return pageSize;
	}
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
	/**
	 * Null reads as false, so an unset layout is treated as horizontal.
	 */
	public Boolean getVertical2() {
		return vertical2 == null?Boolean.FALSE:vertical2;
	}
	public void setVertical2(Boolean vertical2) {
		this.vertical2 = vertical2;
	}
	public Integer getChartType() {
		return chartType;
	}
	public void setChartType(Integer chartType) {
		this.chartType = chartType;
	}
	public Integer getShowTable() {
		return showTable;
	}
	public void setShowTable(Integer showTable) {
		this.showTable = showTable;
	}
	public Integer getShowChart() {
		return showChart;
	}
	public void setShowChart(Integer showChart) {
		this.showChart = showChart;
	}
	/**
	 * parseConfigs2JSON builds this only when the parameter map has a non-null chartItemList
	 * entry; otherwise it stays null.
	 */
	public List<FormStatChartItem> getChartItemList() {
		return chartItemList;
	}
	public void setChartItemList(List<FormStatChartItem> chartItemList) {
		this.chartItemList = chartItemList;
	}
	public String getRange() {
		return range;
	}
	public void setRange(String range) {
		this.range = range;
	}
}
