/*
 * Holds the settings for one gauge series: center, radius, angle range and value range, plus
 * nested parts for the axis line, ticks, labels, split lines, pointer, title and detail. The
 * constructor presets the inherited type to gauge. The renderer expands each nested part into its
 * own sub-map. The String arrays are stored in the option map as the arrays themselves, because
 * only arrays of chart objects are turned into lists. Setters return the object for chaining.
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

	private static final long serialVersionUID = 3781044457887496068L;

	/**
	 * 仪表盘的中心（圆心）坐标，支持绝对的像素值，支持百分比，百分比计算min(width, height) * 50%
	 * 如果center是数组，第一项表示横坐标,第二项表示纵坐标
	 */
	private String[] center;
	
	/**
	 * 仪表盘半径，支持绝对的像素值，支持百分比，百分比计算min(width, height) * 50%
	 * 值在[50,75],默认最大半径是容器的高度，以便显示
	 * 如果radius是数组，第一项表示内半径径,第二项表示外半径
	 */
	private String[] radius;
	
	/**
	 * 起始角度。圆心 正右手侧为0度，正上方为90度，正左手侧为180度
	 */
	private String startAngle;
	
	/**
	 * 结束角度
	 */
	private String endAngle;
	
	/**
	 * 最小值
	 */
	private String min;
	
	/**
	 * 最大值
	 */
	private String max;
	
	/**
	 * 仪表盘轴线相关配置
	 */
	private AxisLine axisLine;
	
	/**
	 * 刻度样式:其中的长度可以使用正值和负值，正值表示往圆内部延伸，负值表示往圆外部延伸。
	 */
	private AxisTick axisTick;
	
	/**
	 * 坐标轴刻度标签
	 */
	private AxisLabel axisLabel;
	
	/**
	 * 分隔线。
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
	
	public GaugeSerie() {
		this.type = ChartType.gauge;
	}
	
	public String[] getCenter() {
		return center;
	}

	/**
	 * A null array clears the setting, and the renderer then leaves center out of the output.
	 */
	public GaugeSerie setCenter(String[] center) {
		this.center = center;
		return this;
	}

	public String[] getRadius() {
		return radius;
	}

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

	public GaugeSerie setTitle(Title title) {
		this.title = title;
		return this;
	}

	public Detail getDetail() {
		return detail;
	}

	public GaugeSerie setDetail(Detail detail) {
		this.detail = detail;
		return this;
	}

}
