/*
 * Holds the label used for the no-data display; unlike the chart's own label, it stays null until
 * set.
 */
package com.rentedex.ctp.reportengine.chart.bo.setting;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;

/**
 * 无数据展示效果
 * 
 *
 */
public class NoData extends BaseChartBO {
	private static final long serialVersionUID = -8695795015717555164L;
	
	/**
	 * 标签
	 */
	private Labels label;

	public Labels getLabel() {
		return label;
	}

	public void setLabel(Labels label) {
		this.label = label;
	}
}
