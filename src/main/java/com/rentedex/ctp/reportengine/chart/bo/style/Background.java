package com.rentedex.ctp.reportengine.chart.bo.style;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;

/**
 * 背景。
 */
public class Background extends BaseChartBO {

	private static final long serialVersionUID = 1L;


}
