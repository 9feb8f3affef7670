/*
 * Carries a rendered form report for the client: identifying names and a date string, header
 * metadata and cell values as nested lists, chart names and chart descriptors, the form type and a
 * flag for whether data was cut. It only stores values; filling it and reading it are left to its
 * callers.
 */
package com.rentedex.ctp.rest.resources.vo;

import java.util.ArrayList;
import java.util.List;

public class FormReportGridNewVO {

    private String reportID;

    private String formName;

    private String reportName;

    /**
     * Kept as a plain String, so no date format is enforced here; whatever the caller sets is
     * returned as is.
     */
    private String currentDate;
    
    
    /**
     * Starts as an empty list, so a caller can add header rows straight away; setHeadList replaces
     * the whole list and can set null.
     */
    private List<List<FormReportGridMetadataVO>> headList=new ArrayList<List<FormReportGridMetadataVO>>();
    
    /**
     * Also starts empty, like headList; the value rows are stored separately from the header rows,
     * and nothing here keeps the two lists the same length.
     */
    private List<List<FormReportGridValueVO>> valueList = new ArrayList<List<FormReportGridValueVO>>();

    /**
     * Unlike headList and valueList, this and formChartList stay null until a setter is called, so
     * readers must null-check them.
     */
    private List<String> chartNameList;
    
    private int formType;
    
    private List<FormChartListVO> formChartList;
    /**
     * 是否截断数据
     */
	private boolean cutData = false;

	public String getReportID() {
		return reportID;
	}

	public void setReportID(String reportID) {
		this.reportID = reportID;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	public List<List<FormReportGridMetadataVO>> getHeadList() {
		return headList;
	}

	public void setHeadList(List<List<FormReportGridMetadataVO>> headList) {
		this.headList = headList;
	}

	public List<List<FormReportGridValueVO>> getValueList() {
		return valueList;
	}

	public void setValueList(List<List<FormReportGridValueVO>> valueList) {
		this.valueList = valueList;
	}

	public List<String> getChartNameList() {
		return chartNameList;
	}

	public void setChartNameList(List<String> chartNameList) {
		this.chartNameList = chartNameList;
	}

	public int getFormType() {
		return formType;
	}

	public void setFormType(int formType) {
		this.formType = formType;
	}

	public List<FormChartListVO> getFormChartList() {
		return formChartList;
	}

	public void setFormChartList(List<FormChartListVO> formChartList) {
		this.formChartList = formChartList;
	}

	public boolean isCutData() {
		return cutData;
	}
	
	public void setCutData(boolean cutData) {
		this.cutData = cutData;
	}
}
