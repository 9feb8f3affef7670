package com.rentedex.ctp.reportengine.chart.bo.setting;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;

/**
 * 图表的提示框。
 */
public class Tooltip extends BaseChartBO {

	private static final long serialVersionUID = 1L;


}
