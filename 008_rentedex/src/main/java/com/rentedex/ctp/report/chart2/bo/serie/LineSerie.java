/*
 * A line series on x and y axes. The constructor presets the inherited type to line, and the class
 * adds nothing else.
 */
package com.rentedex.ctp.report.chart2.bo.serie;

import com.rentedex.ctp.report.chart2.enums.ChartType;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("LineSerie")
public class LineSerie extends AxisSerie<LineSerie>{
	
	private static final long serialVersionUID = 8817921047720024987L;

	public LineSerie() {
		this.type = ChartType.line;
	}
}
