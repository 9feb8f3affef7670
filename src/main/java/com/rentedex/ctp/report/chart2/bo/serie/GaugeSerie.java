/*
 * Configures a gauge series: its placement, angle span and value range, plus nested objects for
 * the axis line, ticks, tick labels, split lines, pointer, title and detail text. It reuses the
 * axis label, line, tick and split line types from the axis package instead of defining gauge-only
 * versions. Every setter returns the instance for chaining, and the constructor fixes the type to
 * gauge.
 */
package com.rentedex.ctp.report.chart2.bo.serie;

import com.rentedex.ctp.report.chart2.bo.Title;
import com.rentedex.ctp.report.chart2.bo.axis.AxisLabel;
import com.rentedex.ctp.report.chart2.bo.axis.AxisLine;
import com.rentedex.ctp.report.chart2.bo.axis.AxisTick;
import com.rentedex.ctp.report.chart2.bo.axis.SplitLine;
import com.rentedex.ctp.report.chart2.bo.serie.gaugeSerie.Detail;
import com.rentedex.ctp.report.chart2.bo.serie.gaugeSerie.Pointer;
import com.rentedex.ctp.report.chart2.enums.ChartType;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("GaugeSerie")
public class GaugeSerie extends Serie<GaugeSerie> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 仪表盘的中心（圆心）坐标，数组的第一项是横坐标，第二项是纵坐标。支持设置成百分比，设置成百分比时第一项是相对于容器宽度，第二项是相对于容器高度。
	 */
	private String[] center;
	
	/**
	 * 仪表盘的半径。
	 */
	private String[] radius;
	
	/**
	 * 仪表盘起始角度。圆心 正右手侧为0度，正上方为90度，正左手侧为180度。
	 */
	private String startAngle;
	
	/**
	 * 仪表盘结束角度。圆心 正右手侧为0度，正上方为90度，正左手侧为180度。
	 */
	private String endAngle;
	
	/**
	 * 最小的数据值，映射到 minAngle。
	 */
	private String min;
	
	/**
	 * 最大的数据值，映射到 maxAngle。
	 */
	private String max;
	
	/**
	 * 仪表盘轴线相关配置。
	 */
	private AxisLine axisLine;
	
	/**
	 * 刻度样式
	 */
	private AxisTick axisTick;
	
	/**
	 * 刻度标签
	 */
	private AxisLabel axisLabel;
	
	/**
	 * 分隔线样式。
	 */
	private SplitLine splitLine;
	
	/**
	 * 仪表盘指针。
	 */
	private Pointer pointer;
	
	/**
	 * 仪表盘标题。
	 */
	private Title title;
	
	/**
	 * 仪表盘详情，用于显示数据。
	 */
	private Detail detail;

	/**
	 * Assigns the protected type field of Serie, which Serie exposes only through a getter, so a
	 * new gauge reports the gauge type from the start.
	 */
	public GaugeSerie() {
		this.type = ChartType.gauge;
	}

	public String[] getCenter() {
		return center;
	}

	public GaugeSerie setCenter(String[] center) {
		this.center = center;
		return this;
	}

	public String[] getRadius() {
		return radius;
	}

	/**
	 * radius is an array here, while startAngle, endAngle, min and max are single strings. All of
	 * them are stored without parsing, so a start angle of 225 and an end angle of -45 stay as the
	 * text given.
	 */
	public GaugeSerie setRadius(String[] radius) {
		this.radius = radius;
		return this;
	}

	public String getStartAngle() {
		return startAngle;
	}

	public GaugeSerie setStartAngle(String startAngle) {
		this.startAngle = startAngle;
		return this;
	}

	public String getEndAngle() {
		return endAngle;
	}

	public GaugeSerie setEndAngle(String endAngle) {
		this.endAngle = endAngle;
		return this;
	}

	public String getMin() {
		return min;
	}

	public GaugeSerie setMin(String min) {
		this.min = min;
		return this;
	}

	public String getMax() {
		return max;
	}

	public GaugeSerie setMax(String max) {
		this.max = max;
		return this;
	}

	public AxisLine getAxisLine() {
		return axisLine;
	}

	public GaugeSerie setAxisLine(AxisLine axisLine) {
		this.axisLine = axisLine;
		return this;
	}

	public AxisTick getAxisTick() {
		return axisTick;
	}

	public GaugeSerie setAxisTick(AxisTick axisTick) {
		this.axisTick = axisTick;
		return this;
	}

	public AxisLabel getAxisLabel() {
		return axisLabel;
	}

	/**
	 * The AxisLabel passed in is held by reference, so changing it afterwards also changes this
	 * gauge's labels.
	 */
	public GaugeSerie setAxisLabel(AxisLabel axisLabel) {
		this.axisLabel = axisLabel;
		return this;
	}

	public SplitLine getSplitLine() {
		return splitLine;
	}

	public GaugeSerie setSplitLine(SplitLine splitLine) {
		this.splitLine = splitLine;
		return this;
	}

	public Pointer getPointer() {
		return pointer;
	}

	public GaugeSerie setPointer(Pointer pointer) {
		this.pointer = pointer;
		return this;
	}

	public Title getTitle() {
		return title;
	}

	/**
	 * Title comes from the general bo package rather than from a gauge-specific one.
	 */
	public GaugeSerie setTitle(Title title) {
		this.title = title;
		return this;
	}

	public Detail getDetail() {
		return detail;
	}

	/**
	 * Detail and Pointer come from the gaugeSerie subpackage; passing null sets the field back to
	 * null.
	 */
	public GaugeSerie setDetail(Detail detail) {
		this.detail = detail;
		return this;
	}
}
