/*
 * Chart base class whose subclasses implement build for a ReportChartBO; chartData is the string
 * that the getter and setter expose.
 */
package com.rentedex.ctp.reportengine.chart;

import com.rentedex.ctp.reportengine.chart.bo.ReportChartBO;

import java.io.Serializable;

public abstract class RentedexChart implements Serializable{
	private static final long serialVersionUID = 6843499833824566874L;
	/**
	 * JSON数据包
	 */
	protected String chartData;

	public abstract void build( ReportChartBO chartBO);


	public String getChartData() {
		return chartData;
	}

	public void setChartData(String chartData) {
		this.chartData = chartData;
	}
}
