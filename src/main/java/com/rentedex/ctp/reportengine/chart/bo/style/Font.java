package com.rentedex.ctp.reportengine.chart.bo.style;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;

/**
 * 字体。
 */
public class Font extends BaseChartBO {

	private static final long serialVersionUID = 1L;


}
