package com.rentedex.ctp.reportengine.chart.bo.style;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;

/**
 * 颜色（如 #ff0000）。
 */
public class Color extends BaseChartBO {

	private static final long serialVersionUID = 1L;

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
