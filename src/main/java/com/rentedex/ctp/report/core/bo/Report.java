/*
 * Report model filled in by binding. It carries the configuration, title, subtitles, data set and
 * two chart collections: a legacy name-keyed map or list and a list of echarts view objects. Every
 * collection field starts non-null and empty. The getters hand out those same instances, so
 * callers that add to them change this report directly. The query parameter map starts null.
 */
package com.rentedex.ctp.report.core.bo;

import com.rentedex.ctp.report.chart.bo.Chart;
import com.rentedex.ctp.report.chart2.vo.ChartVo;
import com.rentedex.ctp.report.data.bo.DataSet;
import com.rentedex.ctp.report.design.po.ReportCfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报表对象模型
 * 
 * @see DataSet
 * @see Chart
 */
public class Report {
	// 报表配置
	protected ReportCfg reportCfg = new ReportCfg();
	
	/** 报表标题 */
	protected String title = "";
	
	/** 报表副标题 */
	protected List<Map<String,String>> subTitles = new ArrayList<Map<String,String>>();
	
	/** 报表数据 */
	protected DataSet dataSet = new DataSet();
	
	/** 报表图形 */
	protected Map charts = new HashMap();

	/**
	 * Package-private without an initializer type argument, so code in this package can read and
	 * replace it directly besides the accessors.
	 */
	List<Chart> chartList = new ArrayList();
	
	/**
	 * 新echars返回数据
	 */
	List<ChartVo> echartVoList = new ArrayList<ChartVo>();
	
	/** 是否自定义条件模板 */
	protected boolean customConditionMode;
	
	/** 是否通用条件模板 */
	protected boolean commonConditionMode;
	
	/** 查询参数 */
	protected Map params;
	
	 public ReportCfg getReportCfg() {
		return reportCfg;
	}

	public void setReportCfg(ReportCfg reportCfg) {
		this.reportCfg = reportCfg;
	}

	/**
	 * Leaves every field at its initializer, so a new report has an empty title, empty collections
	 * and a fresh configuration.
	 */
	public Report() {

	 }
 
	 public String getTitle() {
		 return title;
	 }

	 public void setTitle(String title) {
		 this.title = title;
	 }

	 public DataSet getDataSet() {
		 return dataSet;
	 }

	 public void setDataSet(DataSet dataSet) {
		 this.dataSet = dataSet;
	 }

	 public List<Chart> getChartList() {
		 return chartList;
	 }

	 public void setChartList(List<Chart> chartList) {
		 this.chartList = chartList;
	 }

	 public List<Map<String, String>> getSubTitles() {
		return subTitles;
	 }

	 public void setSubTitles(List<Map<String, String>> subTitles) {
		 this.subTitles = subTitles;
	 }

	 public Map getCharts() {
		return charts;
	 }

	 public void setCharts(Map charts) {
		 this.charts = charts;
	 }

	public List<ChartVo> getEchartVoList() {
		return echartVoList;
	}

	public void setEchartVoList(List<ChartVo> echartVoList) {
		this.echartVoList = echartVoList;
	}

	
	 
	
}
