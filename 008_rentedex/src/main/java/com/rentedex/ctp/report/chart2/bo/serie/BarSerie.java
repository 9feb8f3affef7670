/*
 * A bar series on x and y axes. The constructor presets the inherited type to bar, and the class
 * adds nothing else.
 */
package com.rentedex.ctp.report.chart2.bo.serie;

import com.rentedex.ctp.report.chart2.enums.ChartType;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("BarSerie")
public class BarSerie extends AxisSerie<BarSerie>{

	private static final long serialVersionUID = 4861160507767372931L;

	public BarSerie() {
		this.type = ChartType.bar;
	}
}
