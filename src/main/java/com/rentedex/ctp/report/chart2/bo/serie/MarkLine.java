/*
 * Mark line settings for a series: end symbol, its size and rotation, smoothing, line style and
 * data points. Most setters return this for chaining.
 */
package com.rentedex.ctp.report.chart2.bo.serie;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.rentedex.ctp.report.chart2.bo.style.ItemStyle;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

@XStreamAlias("MarkLine")
public class MarkLine extends Base<MarkLine> {

	private static final long serialVersionUID = -527984982456573957L;
	
	private String symbol;
	private String symbolSize;
	private String symbolRotate;
	/**
	 * Primitive boolean, unlike the wrapper flags elsewhere, so it defaults to false and can never
	 * be unset.
	 */
	private boolean smooth;
	private ItemStyle itemStyle;
	/**
	 * Holds the caller's list itself with untyped entries; nothing here checks what the entries
	 * are.
	 */
	private List<Object> data;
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
	public List<Object> getData() {
		return data;
	}
	public MarkLine setData(List<Object> data) {
		this.data = data;
		return this;
	}

	public ItemStyle getItemStyle() {
		return itemStyle;
	}
	/**
	 * Returns void, so unlike the other setters it cannot be used inside a chained call.
	 */
	public void setItemStyle(ItemStyle itemStyle){
		this.itemStyle = itemStyle;
	}

}
