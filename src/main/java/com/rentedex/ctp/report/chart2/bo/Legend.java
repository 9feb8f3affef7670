package com.rentedex.ctp.report.chart2.bo;

import com.rentedex.ctp.report.chart2.bo.legend.LegendItem;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 图例：排列方向（horizontal/vertical）、位置 x、y，以及图例项。
 */
@XStreamAlias("Legend")
public class Legend extends Base<Legend> {

	private static final long serialVersionUID = 1L;

	private String orient;

	public String getOrient() {
		return orient;
	}

	public Legend setOrient(String orient) {
		this.orient = orient;
		return this;
	}

	private String x;

	public String getX() {
		return x;
	}

	public Legend setX(String x) {
		this.x = x;
		return this;
	}

	private String y;

	public String getY() {
		return y;
	}

	public Legend setY(String y) {
		this.y = y;
		return this;
	}

	private LegendItem[] data;

	public LegendItem[] getData() {
		return data;
	}

	public Legend setData(LegendItem[] data) {
		this.data = data;
		return this;
	}

}
