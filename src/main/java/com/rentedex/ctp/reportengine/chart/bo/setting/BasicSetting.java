/*
 * Carries the chart type as a RentedexChartEnums.ChartTypeEnum, which starts null; because the
 * field is protected, subclasses and classes in this package can read and set it directly.
 */
package com.rentedex.ctp.reportengine.chart.bo.setting;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;
import com.rentedex.ctp.reportengine.chart.enums.RentedexChartEnums;

/**
 * basic chart settings
 * 
 *
 */
public class BasicSetting extends BaseChartBO {

	private static final long	serialVersionUID	= -4035354867929799240L;
	/**
	 * 图表类别
	 */
	protected RentedexChartEnums.ChartTypeEnum chartType;

	public RentedexChartEnums.ChartTypeEnum getChartType() {
		return chartType;
	}

	public void setChartType(RentedexChartEnums.ChartTypeEnum chartType) {
		this.chartType = chartType;
	}
	


}
