package com.rentedex.ctp.report.chart.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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
	private List dataList = new ArrayList();
	private List dataIdList = new ArrayList();
	private List dataDisplayList = new ArrayList();

	/** 每个系列的图形类型，与 seriesNames 一一对应 */
	private List<Integer> seriesTypes = new ArrayList<Integer>();

	private List<String> seriesIdNames = new ArrayList<String>();

	/** 按 [系列][指标] 排列的颜色 */
	private List<List<String>> dataColorList = new ArrayList<List<String>>();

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

	public List getDataList() {
		return dataList;
	}

	public void setDataList(List dataList) {
		this.dataList = dataList;
	}

	public List getDataIdList() {
		return dataIdList;
	}

	public void setDataIdList(List dataIdList) {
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
}
