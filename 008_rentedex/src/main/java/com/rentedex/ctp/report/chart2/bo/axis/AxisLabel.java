/*
 * Holds the settings for an axis's tick labels: visibility, display interval, rotation, margin,
 * formatter and text style. Each setter stores its value and returns the same object, so calls can
 * be chained. Every field starts null, and the renderer skips null values when it builds its
 * option map, so a setting only reaches the output once a caller sets it.
 */
package com.rentedex.ctp.report.chart2.bo.axis;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.rentedex.ctp.report.chart2.bo.style.TextStyle;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * <p>Title       : 横纵坐标值</p>
 * <p>Description : 横纵坐标值</p>
 * 更多图形属性可参考：https://echarts.apache.org/zh/option.html#xAxis.axisTick.inside
 */
@XStreamAlias("AxisLabel")
public class AxisLabel extends Base<AxisLabel>{

	private static final long serialVersionUID = -467156711412735366L;
	
	/**
	 * 坐标值标签的图形样式，更多属性参考axisTick。
	 * true | false
	 */
	private Boolean show;
	
	/**
	 * 坐标轴刻度标签的显示间隔，在类目轴中有效。
	 * 默认会采用标签不重叠的策略:auto,同时可以设置为0，强制显示所有标签,如果设置为1，表示「隔一个标签显示一个标签」，如果值为 2，表示隔两个标签创建一个标签，以此类推。也可以设置为function,回调函数格式:(index: number, value: string) => boolean,index是类目轴数据索引,value是类目值。
	 */
	private String interval;
	
	/**
	 * 刻度标签旋转的角度，在类目轴的类目标签显示不下的时候可以通过旋转防止标签之间重叠。旋转的角度从-90度到90度。正值 - 逆时针旋转。负值 - 顺时针旋转。
	 */
	private Double rotate;
	
	/**
	 * 坐标轴刻度标签与轴线之间的距离。
	 */
	private Double margin;
	
	/**
	 * 刻度标签的内容格式器，支持字符串模板和回调函数两种形式:字符串模板，字符串模板与回调函数返回的字符串均支持用 \n 换行。
	 *	- 字符串模板:模板变量为刻度默认标签 {value}；
	 *		例子，{value} kg，刻度标签会以 168 kg，123 kg，333 kg...的形式展示；
	 *	- 回调函数:回调函数格式： (value: any, index: number) => string
	 */
	private String formatter;
	
	/**
	 * 带样式的标题
	 */
	private TextStyle textStyle;
	
	/**
	 * Returns the wrapper type, so null means the flag was never set.
	 */
	public Boolean isShow() {
		return show;
	}

	/**
	 * Takes a primitive, so once the flag is set this method cannot reset it to null. setRotate
	 * and setMargin behave the same way.
	 */
	public AxisLabel setShow(boolean show) {
		this.show = show;
		return this;
	}

	public String getInterval() {
		return interval;
	}

	public AxisLabel setInterval(String interval) {
		this.interval = interval;
		return this;
	}

	public Double getRotate() {
		return rotate;
	}

	public AxisLabel setRotate(double rotate) {
		this.rotate = rotate;
		return this;
	}

	public Double getMargin() {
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

	/**
	 * A nested chart object, which the renderer expands into its own sub-map under the key
	 * textStyle.
	 */
	public AxisLabel setTextStyle(TextStyle textStyle) {
		this.textStyle = textStyle;
		return this;
	}

}
