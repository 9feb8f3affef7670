/*
 * A line-chart series on axes whose constructor sets the type to line.
 */
package com.rentedex.ctp.report.chart2.bo.serie;

import com.rentedex.ctp.report.chart2.enums.ChartType;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("LineSerie")
public class LineSerie extends AxisSerie<LineSerie> {
	
	private static final long serialVersionUID = 1L;

	public LineSerie() {
		type = ChartType.line;
	}

	/**
	 * A Boolean object, not a primitive, so it stays null when smoothing was never chosen.
	 */
	private Boolean smooth;

	public Boolean getSmooth() {
		return smooth;
	}

	public LineSerie setSmooth(Boolean smooth) {
		this.smooth = smooth;
		return this;
	}
	
}
