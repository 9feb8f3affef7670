/*
 * A concrete Style whose self-typed setters return Normal; XStream names it Normal.
 */
package com.rentedex.ctp.report.chart2.bo.style.itemStyle;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Normal")
public class Normal extends Style<Normal> {

	private static final long serialVersionUID = 1L;

}
