package com.rentedex.ctp.report.chart.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.rentedex.ctp.report.chart2.bo.ChartBO;

/**
 * 报表图形的数据：系列名、横坐标（指标）名，以及按 [系列][指标] 排列的数据、数据 id 与显示值。
 */
public class Chart implements Serializable {

	private static final long serialVersionUID = 5412766357264478510L;

	private Long id;
	private String name;
	private String title;
	private String xTitle;
	private String yTitle;
	private List<String> seriesNames = new ArrayList<String>();
	private List<String> indexNames = new ArrayList<String>();
	private List<List<String>> dataList = new ArrayList<List<String>>();
	private List<List<String>> dataIdList = new ArrayList<List<String>>();
	private List dataDisplayList = new ArrayList();

	/** 每个系列的图形类型，与 seriesNames 一一对应 */
	private List<Integer> seriesTypes = new ArrayList<Integer>();

	private List<String> seriesIdNames = new ArrayList<String>();

	/** 按 [系列][指标] 排列的颜色 */
	private List<List<String>> dataColorList = new ArrayList<List<String>>();

	/** ECharts 图形对象、其 JSON 与 AnyChart XML */
	private ChartBO chartBO;
	private String chartJSON;
	private String chartXML;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getxTitle() {
		return xTitle;
	}

	public void setxTitle(String xTitle) {
		this.xTitle = xTitle;
	}

	public String getyTitle() {
		return yTitle;
	}

	public void setyTitle(String yTitle) {
		this.yTitle = yTitle;
	}

	public List<String> getSeriesNames() {
		return seriesNames;
	}

	public void setSeriesNames(List<String> seriesNames) {
		this.seriesNames = seriesNames;
	}

	public List<String> getIndexNames() {
		return indexNames;
	}

	public void setIndexNames(List<String> indexNames) {
		this.indexNames = indexNames;
	}

	public List<List<String>> getDataList() {
		return dataList;
	}

	public void setDataList(List<List<String>> dataList) {
		this.dataList = dataList;
	}

	public List<List<String>> getDataIdList() {
		return dataIdList;
	}

	public void setDataIdList(List<List<String>> dataIdList) {
		this.dataIdList = dataIdList;
	}

	public List getDataDisplayList() {
		return dataDisplayList;
	}

	public void setDataDisplayList(List dataDisplayList) {
		this.dataDisplayList = dataDisplayList;
	}

	public List<Integer> getSeriesTypes() {
		return seriesTypes;
	}

	public void setSeriesTypes(List<Integer> seriesTypes) {
		this.seriesTypes = seriesTypes;
	}

	public List<String> getSeriesIdNames() {
		return seriesIdNames;
	}

	public void setSeriesIdNames(List<String> seriesIdNames) {
		this.seriesIdNames = seriesIdNames;
	}

	public List<List<String>> getDataColorList() {
		return dataColorList;
	}

	public void setDataColorList(List<List<String>> dataColorList) {
		this.dataColorList = dataColorList;
	}

	@JsonIgnore
	public ChartBO getChartBO() {
		return chartBO;
	}

	public void setChartBO(ChartBO chartBO) {
		this.chartBO = chartBO;
	}

	public String getChartJSON() {
		return chartJSON;
	}

	public void setChartJSON(String chartJSON) {
		this.chartJSON = chartJSON;
	}

	public String getChartXML() {
		return chartXML;
	}

	public void setChartXML(String chartXML) {
		this.chartXML = chartXML;
	}
}
