/*
 * Configures a funnel series: its position, size, alignment, value range and sort order. Each is
 * held as a String, so pixel numbers, percentages and keywords all fit. The constructor fixes the
 * type to funnel, and the setters return the instance for chaining.
 */
package com.rentedex.ctp.report.chart2.bo.serie;

import com.rentedex.ctp.report.chart2.enums.ChartType;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("FunnelSerie")
public class FunnelSerie extends Serie<FunnelSerie> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 漏斗图中心的 x（横） 坐标，取值可以为绝对像素值（number），或者相对于容器宽度的百分比（string），可取值: 'left'(同0)，'center'(同50%)，'right'(同100%)
	 */
	private String x;
	
	/**
	 * 漏斗图中心的 y（纵） 坐标，取值可以为绝对像素值（number），或者相对于容器高度的百分比（string），可取值: 'top'(同0)，'middle'(同50%)，'bottom'(同100%)
	 */
	private String y;
	
	/**
	 * 漏斗图的大小。同x
	 */
	private String x2;
	
	/**
	 * 漏斗图的大小。同y
	 */
	private String y2;
	
	/**
	 * 对齐方式，'left'，'right'，'center'
	 */
	private String funnelAlign;
	
	/**
	 * 数据最小值映射为 0%
	 */
	private String min;
	
	/**
	 * 数据最大值映射为 100%
	 */
	private String max;
	
	/**
	 * 数据排序，可以取 'ascending'，'descending'，'none' 分别是升序，降序，无序
	 */
	private String sort;
	
	/**
	 * type is the protected field from Serie, which offers only a getter for it; assigning it here
	 * is what marks this serie as a funnel.
	 */
	public FunnelSerie() {
		type = ChartType.funnel;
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

	/**
	 * min and max are stored as text and never compared, so a min above max is kept as given.
	 */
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
