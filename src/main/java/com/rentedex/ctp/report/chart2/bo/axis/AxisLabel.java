/*
 * Holds how an axis draws its tick labels, as a bean whose setters store a value and return the
 * same instance for chaining. The XStream alias gives its serialized name.
 */
package com.rentedex.ctp.report.chart2.bo.axis;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.rentedex.ctp.report.chart2.bo.style.TextStyle;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("AxisLabel")
public class AxisLabel extends Base<AxisLabel> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 是否显示刻度标签
	 */
	private boolean show;
	
	/**
	 * 坐标轴刻度标签的显示间隔，在类目轴中有效；默认会采用标签不重叠的策略间隔显示标签；可以设置成 0 强制显示所有标签；如果设置为 1，表示『隔一个标签显示一个标签』，如果值为 2，表示隔两个标签显示一个标签，以此类推
	 */
	private String interval;
	
	/**
	 * 刻度标签旋转的角度，在类目轴的类目标签显示不下的时候可以通过旋转防止标签之间重叠。 旋转的角度从 -90 度到 90 度。
	 */
	private double rotate;
	
	/**
	 * 刻度标签与轴线之间的距离。
	 */
	private double margin;
	
	/**
	 * 刻度标签的内容格式器，支持字符串模板和回调函数两种形式。字符串中以 {value} 代表数值
	 */
	private String formatter;
	
	/**
	 * 刻度标签的文字样式。
	 */
	private TextStyle textStyle;

	public boolean isShow() {
		return show;
	}

	/**
	 * show is a primitive boolean, so a label whose setter is never called reads false.
	 */
	public AxisLabel setShow(boolean show) {
		this.show = show;
		return this;
	}

	public String getInterval() {
		return interval;
	}

	/**
	 * interval is kept as a String, so values such as 0, 1 or 2 are passed as text and are never
	 * parsed or range-checked here.
	 */
	public AxisLabel setInterval(String interval) {
		this.interval = interval;
		return this;
	}

	public double getRotate() {
		return rotate;
	}

	/**
	 * Stores the angle exactly as given, with no clamping to the documented range; like margin, it
	 * reads 0.0 when never set.
	 */
	public AxisLabel setRotate(double rotate) {
		this.rotate = rotate;
		return this;
	}

	public double getMargin() {
		return margin;
	}

	public AxisLabel setMargin(double margin) {
		this.margin = margin;
		return this;
	}

	public String getFormatter() {
		return formatter;
	}

	public AxisLabel setFormatter(String formatter) {
		this.formatter = formatter;
		return this;
	}

	public TextStyle getTextStyle() {
		return textStyle;
	}

	public AxisLabel setTextStyle(TextStyle textStyle) {
		this.textStyle = textStyle;
		return this;
	}
	
}
