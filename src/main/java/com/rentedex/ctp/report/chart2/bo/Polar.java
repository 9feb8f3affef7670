/*
 * Describes one radar coordinate system: its indicator list, an optional radius and center, and an
 * order number that decides both sorting and identity. compareTo, equals and hashCode all look
 * only at order. Two instances with the same order are therefore treated as the same polar in
 * sorted collections and in hash-based sets or maps, whatever their indicators.
 */
package com.rentedex.ctp.report.chart2.bo;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

@XStreamAlias("Polar")
public class Polar extends Base<Polar> implements Comparable<Polar> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 雷达图坐标系指示器列表
	 */
	private List<IndicatorItem> indicator;
	
	/**
	 * 雷达图的半径，支持设置成百分比
	 */
	private String radius;
	
	/**
	 * string数组，支持设置成百分比，雷达图的中心坐标
	 */
	private String[] center;
	
	/**
	 * 多个polar时的排序
	 */
	private int order;
	
	/**
	 * Leaves radius and center null and sets order to 0, the value used when no order is given.
	 */
	public Polar(List<IndicatorItem> indicator) {
		super();
		this.indicator = indicator;
		this.order = 0;
	}
	
	public Polar(List<IndicatorItem> indicator, int order) {
		super();
		this.indicator = indicator;
		this.order = order;
	}
	
	public Polar(List<IndicatorItem> indicator, String radius, int order) {
		super();
		this.indicator = indicator;
		this.radius = radius;
		this.order = order;
	}

	public Polar(List<IndicatorItem> indicator, String radius, String[] center, int order) {
		super();
		this.indicator = indicator;
		this.radius = radius;
		this.center = center;
		this.order = order;
	}

	public List<IndicatorItem> getIndicator() {
		return indicator;
	}

	/**
	 * Unlike the other setters this returns void, so it cannot sit inside a setter chain.
	 */
	public void setIndicator(List<IndicatorItem> indicator) {
		this.indicator = indicator;
	}

	public String getRadius() {
		return radius;
	}

	public Polar setRadius(String radius) {
		this.radius = radius;
		return this;
	}

	public String[] getCenter() {
		return center;
	}

	public Polar setCenter(String[] center) {
		this.center = center;
		return this;
	}
	
	public int getOrder() {
		return order;
	}
	
	public Polar setOrder(int order) {
		this.order = order;
		return this;
	}

	@Override
	public int compareTo(Polar o) {
		// For example, orders 2 and 5 give -3, so the polar with order 2 sorts first.
		return this.order - o.order;
	}

	// hashCode和equals方法只根据order字段判断
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + order;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Polar other = (Polar) obj;
		if (order != other.order)
			return false;
		return true;
	}

	
}
