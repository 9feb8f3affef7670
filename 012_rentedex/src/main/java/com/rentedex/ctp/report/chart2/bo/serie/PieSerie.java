/*
 * Series settings for pie charts: center, radius, start and end angles, direction, rose mode and
 * selection mode. The constructor fixes the inherited chart type to pie, and every setter returns
 * this for chaining.
 */
package com.rentedex.ctp.report.chart2.bo.serie;

import com.rentedex.ctp.report.chart2.enums.ChartType;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 饼状图或者多饼状图
 *
 */
@XStreamAlias("PieSerie")
public class PieSerie extends Serie<PieSerie>{

	private static final long serialVersionUID = 1997724505656257404L;
	
	/**
	 * Stored as passed to setCenter, with no check on its length.
	 */
	private String[] center;
	private String[] radius;
	private String startAngle;
	private String endAngle;
	/**
	 * Wrapper Boolean, so null leaves the direction unset.
	 */
	private Boolean clockWise;
	private String roseType;
	private String selectedMode;
	
	public PieSerie() {
		// Set here so every PieSerie reports the pie type without callers having to set it.
		type = ChartType.pie;
	}

	public String[] getCenter() {
		return center;
	}

	/**
	 * 中心位置，如['50%', '50%']
	 */
	public PieSerie setCenter(String... center) {
		this.center = center;
		return this;
	}

	public String[] getRadius() {
		return radius;
	}

	/**
	 * 饼图的半径。多值数组时第一个元素是内半径，第二个元素是外半径。
	 */
	public PieSerie setRadius(String... radius) {
		// For example setRadius("60%") stores {"0%", "60%"}, while null, an empty array or {"40%",
		// "60%"} is stored exactly as passed.
		if(radius!=null && radius.length==1){
			/**只给一个值时内半径取0*/
			this.radius = new String[]{"0%", radius[0]};
		}else{
			this.radius = radius;
		}
		return this;
	}

	public String getStartAngle() {
		return startAngle;
	}

	/**
	 * 起始角度
	 */
	public PieSerie setStartAngle(String startAngle) {
		this.startAngle = startAngle;
		return this;
	}

	public String getEndAngle() {
		return endAngle;
	}

	/**
	 * 结束角度
	 */
	public PieSerie setEndAngle(String endAngle) {
		this.endAngle = endAngle;
		return this;
	}

	public Boolean isClockWise() {
		return clockWise;
	}

	/**
	 * 数据增长是否顺时针
	 */
	public PieSerie setClockWise(Boolean clockWise) {
		this.clockWise = clockWise;
		return this;
	}

	public String getRoseType() {
		return roseType;
	}

	/**
	 * 南丁格尔玫瑰图模式
	 * @param roseType	"radius"（半径） || "area"（面积）
	 */
	public PieSerie setRoseType(String roseType) {
		this.roseType = roseType;
		return this;
	}

	public String getSelectedMode() {
		return selectedMode;
	}

	/**选中模式**/
	public PieSerie setSelectedMode(String selectedMode) {
		this.selectedMode = selectedMode;
		return this;
	}

}
