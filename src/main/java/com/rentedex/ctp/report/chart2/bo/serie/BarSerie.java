/*
 * A bar-chart series: the constructor sets the inherited type to bar, and every other setting
 * comes from the axis series parent.
 */
package com.rentedex.ctp.report.chart2.bo.serie;

import com.rentedex.ctp.report.chart2.enums.ChartType;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("BarSerie")
public class BarSerie extends AxisSerie<BarSerie> {

	private static final long serialVersionUID = 1L;

	public BarSerie() {
		type = ChartType.bar;
	}
	
}
