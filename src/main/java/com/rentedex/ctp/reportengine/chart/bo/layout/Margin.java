package com.rentedex.ctp.reportengine.chart.bo.layout;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;

/**
 * 图表的边距。
 */
public class Margin extends BaseChartBO {

	private static final long serialVersionUID = 1L;


}
