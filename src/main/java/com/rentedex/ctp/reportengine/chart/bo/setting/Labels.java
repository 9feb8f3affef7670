package com.rentedex.ctp.reportengine.chart.bo.setting;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;

/**
 * 数据标签的设置。
 */
public class Labels extends BaseChartBO {

	private static final long serialVersionUID = 1L;


}
