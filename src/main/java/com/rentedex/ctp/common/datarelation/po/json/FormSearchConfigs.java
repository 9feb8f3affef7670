/*
 * Holds the settings of a query-template data relation. DataRelationUtil.parseConfigs2JSON fills
 * it from a request parameter map, and converts customCondItemList from a list of maps on its own.
 * The pageSize and vertical getters replace a missing value with 0 and false.
 */
package com.rentedex.ctp.common.datarelation.po.json;

import com.rentedex.ctp.common.datarelation.bo.FormCondItem;

import java.util.List;

public class FormSearchConfigs {
	
	/**查询模板*/
	private String formQueryId;
	
	/**表单模板ID*/
	private String formAppId;
	
	/**自定义查询条件*/
	private List<FormCondItem> customCondItemList;
	
	/**展示字段*/
	private List<String> showColNameList;
	
	/**选项-展示列表1-动态刷新 2-静态展示*/
	private String range;
	
	/**选项-样式*/
	private Boolean vertical;
	/**选项 分页*/
	private Integer pageSize;
	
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
	
	/**
	 * Returns a primitive, so an unset page size reads as 0 rather than null, and callers can't
	 * tell an unset value from an explicit 0.
	 */
	public int getPageSize() {
		return pageSize == null ? 0 : pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public List<FormCondItem> getCustomCondItemList() {
		return customCondItemList;
	}
	public void setCustomCondItemList(List<FormCondItem> customCondItemList) {
		this.customCondItemList = customCondItemList;
	}
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
	public List<String> getShowColNameList() {
		return showColNameList;
	}
	public void setShowColNameList(List<String> showColNameList) {
		this.showColNameList = showColNameList;
	}
	/**
	 * Null reads as false, so an unset style is treated as not vertical.
	 */
	public Boolean getVertical() {
		return vertical == null?Boolean.FALSE:vertical;
	}
	public void setVertical(Boolean vertical) {
		this.vertical = vertical;
	}
	public String getRange() {
		return range;
	}
	public void setRange(String range) {
		this.range = range;
	}
}
