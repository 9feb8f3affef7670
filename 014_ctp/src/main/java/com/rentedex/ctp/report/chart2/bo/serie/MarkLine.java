/*
 * Holds the settings of one marker line for a series as a bean whose setters each store a value
 * and return the same instance, so calls can be chained. The XStream alias sets the name used when
 * the object is serialized.
 */
package com.rentedex.ctp.report.chart2.bo.serie;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Map;

@XStreamAlias("MarkLine")
public class MarkLine extends Base<MarkLine> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 标线两端标记类型
	 */
	private String symbol;
	
	/**
	 * 所有图形的 symbolSize
	 */
	private String symbolSize;
	
	/**
	 * 标记的图形旋转角度
	 */
	private String symbolRotate;
	
	/**
	 * 是否曲线
	 */
	private boolean smooth;
	
	/**
	 * 标线数据，二维数组
	 */
	private Map<String, Object>[][] data;
	
	
	public String getSymbol() {
		return symbol;
	}

	public MarkLine setSymbol(String symbol) {
		this.symbol = symbol;
		return this;
	}

	public String getSymbolSize() {
		return symbolSize;
	}

	public MarkLine setSymbolSize(String symbolSize) {
		this.symbolSize = symbolSize;
		return this;
	}

	public String getSymbolRotate() {
		return symbolRotate;
	}

	public MarkLine setSymbolRotate(String symbolRotate) {
		this.symbolRotate = symbolRotate;
		return this;
	}

	public boolean isSmooth() {
		return smooth;
	}

	public MarkLine setSmooth(boolean smooth) {
		this.smooth = smooth;
		return this;
	}

	public Map<String, Object>[][] getData() {
		return data;
	}

	/**
	 * The array reference is stored as passed, so later changes the caller makes to its rows or
	 * maps show up here; null is accepted without a check.
	 */
	public MarkLine setData(Map<String, Object>[][] data) {
		this.data = data;
		return this;
	}

	
	
}
