package com.rentedex.ctp.report.chart2.bo.serie;

import com.rentedex.ctp.report.chart2.enums.ChartType;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("ScatterSerie")
public class ScatterSerie extends AxisSerie<ScatterSerie>{

	private static final long serialVersionUID = 3482901539168682862L;

	public ScatterSerie() {
		// Fixes the type to scatter; axes and stack come from AxisSerie.
		this.type = ChartType.scatter;
	}
}
