/*
 * Empty marker style object that holds only the state of its base chart type.
 */
package com.rentedex.ctp.reportengine.chart.bo.style;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;

public class Marker extends BaseChartBO {
	private static final long serialVersionUID = 4009359636579518352L;
}
