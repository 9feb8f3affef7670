/*
 * A concrete Style whose self-typed setters return Emphasis; XStream names it Emphasis.
 */
package com.rentedex.ctp.report.chart2.bo.style.itemStyle;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Emphasis")
public class Emphasis extends Style<Emphasis> {

	private static final long serialVersionUID = 1L;

}
