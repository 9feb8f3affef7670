/*
 * Holds an area style's color and type strings, which XStream writes under the element name
 * AreaStyle. Each setter returns the same instance, so calls can be chained.
 */
package com.rentedex.ctp.report.chart2.bo.style;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("AreaStyle")
public class AreaStyle extends Base<AreaStyle> {

	private static final long serialVersionUID = 1L;

	private String color;

	private String type;

	public String getColor() {
		return color;
	}

	public AreaStyle setColor(String color) {
		this.color = color;
		return this;
	}

	public String getType() {
		return type;
	}

	public AreaStyle setType(String type) {
		this.type = type;
		return this;
	}

}
