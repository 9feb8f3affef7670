/*
 * Top-level report bean. On top of the base fields, it holds a caption, an int report type, lists
 * of conditions and sort fields, the tabular data and the chart data. Each property is set
 * independently through its setter and nothing here checks that they agree, so any of them may be
 * null.
 */
package com.rentedex.ctp.rest.resources.vo;

import java.util.List;

public class FormQueryReportVO extends FormBaseRestVO {
	private String caption; // 标题
	private int listtype; // 报表类型
	/**
	 * Null until set; no empty list is created for conditions or sort fields.
	 */
	private List<FormQueryReportConditionVO> condition;
	private List<FormQueryReportSortFieldVO> sortFields;
	private FormQueryReportDataVO data;// 报表数据
	private FormQueryReportChartVO reportdata; // 统计报表
	
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public int getListtype() {
		return listtype;
	}
	public void setListtype(int listtype) {
		this.listtype = listtype;
	}
	public List<FormQueryReportConditionVO> getCondition() {
		return condition;
	}
	public void setCondition(List<FormQueryReportConditionVO> condition) {
		this.condition = condition;
	}
	public List<FormQueryReportSortFieldVO> getSortFields() {
		return sortFields;
	}
	public void setSortFields(List<FormQueryReportSortFieldVO> sortFields) {
		this.sortFields = sortFields;
	}
	public FormQueryReportDataVO getData() {
		return data;
	}
	public void setData(FormQueryReportDataVO data) {
		this.data = data;
	}	
	
	public FormQueryReportChartVO getReportdata() {
		return reportdata;
	}

	public void setReportdata(FormQueryReportChartVO reportdata) {
		this.reportdata = reportdata;
	}

}
