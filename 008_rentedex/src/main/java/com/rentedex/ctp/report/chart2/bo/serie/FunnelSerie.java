/*
 * Holds the settings for one funnel series: its placement inside the container, label alignment,
 * the value range mapped to funnel height, and the sort order. The constructor presets the
 * inherited type to funnel. Every field is a string, so numbers are passed as text, and setters
 * return the object for chaining.
 */
package com.rentedex.ctp.report.chart2.bo.serie;

import com.rentedex.ctp.report.chart2.enums.ChartType;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("FunnelSerie")
public class FunnelSerie extends Serie<FunnelSerie> {

	private static final long serialVersionUID = 4832551087781478621L;

	/**
	 * 组件离容器左侧的距离
	 */
	private String x;
	
	/**
	 * 组件离容器上侧的距离
	 */
	private String y;
	
	/**
	 * 组件离容器右侧的距离
	 */
	private String x2;

	/**
	 * 组件离容器下侧的距离
	 */
	private String y2;
	
	/**
	 * 漏斗图所有标签的对齐。
	 * left,center,right
	 * 支持百分比。
	 */
	private String funnelAlign;
	
	/**
	 * 数据映射到漏斗高度的最小值
	 */
	private String min;
	
	/**
	 * 数据映射到漏斗高度的最大值。
	 */
	private String max;
	
	/**
	 * 漏斗图数据排序
	 * none
	 * descending
	 * ascending
	 */
	private String sort;

	public FunnelSerie() {
		this.type = ChartType.funnel;
	}

	public String getX() {
		return x;
	}

	public FunnelSerie setX(String x) {
		this.x = x;
		return this;
	}

	public String getY() {
		return y;
	}

	public FunnelSerie setY(String y) {
		this.y = y;
		return this;
	}

	public String getX2() {
		return x2;
	}

	public FunnelSerie setX2(String x2) {
		this.x2 = x2;
		return this;
	}

	public String getY2() {
		return y2;
	}

	public FunnelSerie setY2(String y2) {
		this.y2 = y2;
		return this;
	}
	
	public String getFunnelAlign() {
		return funnelAlign;
	}

	public FunnelSerie setFunnelAlign(String funnelAlign) {
		this.funnelAlign = funnelAlign;
		return this;
	}

	public String getMin() {
		return min;
	}

	public FunnelSerie setMin(String min) {
		this.min = min;
		return this;
	}
	
	public String getMax() {
		return max;
	}

	public FunnelSerie setMax(String max) {
		this.max = max;
		return this;
	}

	public String getSort() {
		return sort;
	}

	public FunnelSerie setSort(String sort) {
		this.sort = sort;
		return this;
	}
}
