/*
 * Plain holder for a statistics report: its id and name, the list of charts, the list of chart
 * names and a date kept as a string. FormQueryReportVO carries it as reportdata, and every
 * property is null until its setter is called.
 */
package com.rentedex.ctp.rest.resources.vo;

import java.util.List;

public class FormQueryReportChartVO {
	private String reportID; // 报表ID
	private String reportName; // 报表名称
	private List<FormChartListVO> formChartList;// 统计报表
	private List<String> chartNameList; // 报表名称集合
	/**
	 * Kept as text; nothing here parses or checks its format.
	 */
	private String currentDate;

	public String getReportID() {
		return reportID;
	}

	public void setReportID(String reportID) {
		this.reportID = reportID;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public List<FormChartListVO> getFormChartList() {
		return formChartList;
	}

	public void setFormChartList(List<FormChartListVO> formChartList) {
		this.formChartList = formChartList;
	}

	public List<String> getChartNameList() {
		return chartNameList;
	}

	public void setChartNameList(List<String> chartNameList) {
		this.chartNameList = chartNameList;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}
}
