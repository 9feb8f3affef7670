/*
 * Configures a pie series: its center, inner and outer radius, angles, direction, rose style and
 * selection mode. The type is fixed to pie and the setters chain. setRadius is the only setter
 * that reshapes its input before storing it.
 */
package com.rentedex.ctp.report.chart2.bo.serie;

import com.rentedex.ctp.report.chart2.enums.ChartType;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("PieSerie")
public class PieSerie extends Serie<PieSerie> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 饼图的中心（圆心）坐标，数组的第一项是横坐标，第二项是纵坐标。支持设置成百分比，设置成百分比时第一项是相对于容器宽度，第二项是相对于容器高度。
	 * 示例：center: ['50%', '50%']
	 */
	private String[] center;
	
	/**
	 * 饼图的半径。数组的第一项是内半径，第二项是外半径。支持设置成百分比。
	 * 示例:
	 * radius: ['50%', '70%']
	 */
	private String[] radius;
	
	/**
	 * 饼图起始角度。圆心 正右手侧为0度，正上方为90度，正左手侧为180度。
	 */
	private String startAngle;
	
	/**
	 * 饼图结束角度。圆心 正右手侧为0度，正上方为90度，正左手侧为180度。
	 */
	private String endAngle;
	
	/**
	 * 是否顺时针排列。
	 */
	private boolean clockWise;
	
	/**
	 * 是否展示成南丁格尔图(玫瑰图)。
	 */
	private String roseType;
	
	/**
	 * 选中模式，表示是否支持多个选中，字符串取值可选'single'，'multiple'
	 */
	private String selectedMode;
	
	public PieSerie() {
		type = ChartType.pie;
	}

	public String[] getCenter() {
		return center;
	}

	/**
	 * Varargs let callers write setCenter("50%", "50%"); the array built for that call is stored
	 * as it is.
	 */
	public PieSerie setCenter(String... center) {
		this.center = center;
		return this;
	}

	public String[] getRadius() {
		return radius;
	}

	// 只给一个值时作为外半径，内半径取0%
	public PieSerie setRadius(String... radius) {
		// For example, setRadius("70%") stores ["0%", "70%"], while setRadius("50%", "70%") or a
		// longer array is kept unchanged. A null array or an empty call is also stored as given.
		if (radius!=null && radius.length==1)
			this.radius = new String[]{"0%",radius[0]};
		else
			this.radius = radius;
		return this;
	}

	public String getStartAngle() {
		return startAngle;
	}

	public PieSerie setStartAngle(String startAngle) {
		this.startAngle = startAngle;
		return this;
	}

	public String getEndAngle() {
		return endAngle;
	}

	public PieSerie setEndAngle(String endAngle) {
		this.endAngle = endAngle;
		return this;
	}

	public boolean isClockWise() {
		return clockWise;
	}

	/**
	 * clockWise is a primitive boolean, so a pie whose setter is never called reads false.
	 */
	public PieSerie setClockWise(boolean clockWise) {
		this.clockWise = clockWise;
		return this;
	}

	public String getRoseType() {
		return roseType;
	}

	public PieSerie setRoseType(String roseType) {
		this.roseType = roseType;
		return this;
	}

	public String getSelectedMode() {
		return selectedMode;
	}

	public PieSerie setSelectedMode(String selectedMode) {
		this.selectedMode = selectedMode;
		return this;
	}
	
}
