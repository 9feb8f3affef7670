/*
 * Holds a single displayable value and an optional text style, built either empty or from its
 * value. Setters return the object for chaining, and the renderer leaves unset fields out of its
 * option map.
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
@XStreamAlias("Data")
public class Data extends Base<Data>{

	private static final long serialVersionUID = -2432654087611699327L;
	
	/**
	 * 显示值
	 */
	private String value;
	
	/**
	 * 带样式的标题
	 */
	private TextStyle textStyle;
	
	public Data() {
	}

	public Data(String value) {
		this();
		this.setValue(value);
	}

	public String getValue() {
		return value;
	}

	public Data setValue(String value) {
		this.value = value;
		return this;
	}

	public TextStyle getTextStyle() {
		return textStyle;
	}

	public Data setTextStyle(TextStyle textStyle) {
		this.textStyle = textStyle;
		return this;
	}

}
