package com.rentedex.ctp.reportengine.chart.bo.axes;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;

/**
 * 一条坐标轴。
 */
public class Axis extends BaseChartBO {

	private static final long serialVersionUID = 1L;


}
