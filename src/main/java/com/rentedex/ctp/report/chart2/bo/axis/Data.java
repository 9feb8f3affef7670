/*
 * Wraps one category value of an axis, with an optional text style, as a bean with chained
 * setters.
 */
package com.rentedex.ctp.report.chart2.bo.axis;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.rentedex.ctp.report.chart2.bo.style.TextStyle;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Data")
public class Data extends Base<Data> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 指示器名称。维度列
	 */
	private String value;
	
	/**
	 * 文本样式
	 */
	private TextStyle textStyle;
	
	public Data() {
	}
	
	/**
	 * Chains to the no-argument constructor and then stores the value through its setter, leaving
	 * textStyle null.
	 */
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
