/*
 * Settings for a label's connecting line: whether it is shown, its length kept as a string, and a
 * nested LineStyle. Each setter returns this for chaining, and XStream writes the class as
 * LabelLine.
 */
package com.rentedex.ctp.report.chart2.bo.style.itemStyle;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.rentedex.ctp.report.chart2.bo.style.LineStyle;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("LabelLine")
public class LabelLine extends Base<LabelLine> {

	private static final long serialVersionUID = 1L;

	/**
	 * The line is shown unless a caller turns it off, because the field starts as true.
	 */
	private boolean show = true;

	private String length;

	private LineStyle lineStyle;

	public boolean isShow() {
		return show;
	}

	public LabelLine setShow(boolean show) {
		this.show = show;
		return this;
	}

	public String getLength() {
		return length;
	}

	public LabelLine setLength(String length) {
		this.length = length;
		return this;
	}

	public LineStyle getLineStyle() {
		return lineStyle;
	}

	public LabelLine setLineStyle(LineStyle lineStyle) {
		this.lineStyle = lineStyle;
		return this;
	}

}
