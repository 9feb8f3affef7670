/*
 * Describes where a chart element sits: an anchor, a horizontal and a vertical alignment, and a
 * padding. Each is exposed through a plain getter and setter. All four fields stay null until they
 * are set.
 */
package com.rentedex.ctp.reportengine.chart.bo.style;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;
import com.rentedex.ctp.reportengine.chart.enums.RentedexChartEnums;

public class Position extends BaseChartBO {

	private static final long serialVersionUID = 8739403694813726525L;
	private RentedexChartEnums.PositionAnchor anchor;
	/**
	 * Both alignments use the same Position enum type, so nothing here stops a vertical value from
	 * being stored as halign, or the reverse.
	 */
	private RentedexChartEnums.Position halign;
	private RentedexChartEnums.Position valign;
	/**
	 * Padding is free text, and no format is checked.
	 */
	private String padding;

	public RentedexChartEnums.PositionAnchor getAnchor() {
		return anchor;
	}

	public void setAnchor(RentedexChartEnums.PositionAnchor anchor) {
		this.anchor = anchor;
	}

	public RentedexChartEnums.Position getHalign() {
		return halign;
	}

	public void setHalign(RentedexChartEnums.Position halign) {
		this.halign = halign;
	}

	public RentedexChartEnums.Position getValign() {
		return valign;
	}

	public void setValign(RentedexChartEnums.Position valign) {
		this.valign = valign;
	}

	public String getPadding() {
		return padding;
	}

	public void setPadding(String padding) {
		this.padding = padding;
	}
}
