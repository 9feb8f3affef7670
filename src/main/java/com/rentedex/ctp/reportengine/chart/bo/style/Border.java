/*
 * Holds the style settings for a chart border as a plain bean with one getter and one setter per
 * field. Every field stays null until it is set. Callers must therefore allow for unset values,
 * including the Boolean enabled flag, which can be null as well as true or false.
 */
package com.rentedex.ctp.reportengine.chart.bo.style;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;
import com.rentedex.ctp.reportengine.chart.enums.RentedexChartEnums;

public class Border extends BaseChartBO {

	private static final long serialVersionUID = -360422522210714218L;
	private Boolean enabled;
	/**
	 * Thickness and opacity are stored as strings, so no numeric range or format is checked here.
	 */
	private String thickness;
	private RentedexChartEnums.BorderType type;
	/**
	 * Color is an object from the same style package, not a string; null means no color was set.
	 */
	private Color color;
	private String opacity;
	private RentedexChartEnums.BorderJoints joints;

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public String getThickness() {
		return thickness;
	}

	public void setThickness(String thickness) {
		this.thickness = thickness;
	}

	public RentedexChartEnums.BorderType getType() {
		return type;
	}

	public void setType(RentedexChartEnums.BorderType type) {
		this.type = type;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public String getOpacity() {
		return opacity;
	}

	public void setOpacity(String opacity) {
		this.opacity = opacity;
	}

	public RentedexChartEnums.BorderJoints getJoints() {
		return joints;
	}

	public void setJoints(RentedexChartEnums.BorderJoints joints) {
		this.joints = joints;
	}
}
