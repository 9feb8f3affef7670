/*
 * Describes one polar coordinate layout: a list of indicator items plus an optional radius and
 * center, all held as strings. Instances are ranked by an integer order, and sorting, hashing and
 * equality all use that field alone, so collections treat two layouts with the same order as one.
 * Four constructors cover the common argument combinations, and the radius, center and order
 * setters return the instance for chaining.
 */
package com.rentedex.ctp.report.chart2.bo;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

@XStreamAlias("Polar")
public class Polar extends Base<Polar> implements Comparable<Polar> {
	private static final long serialVersionUID = 5551812560414819652L;

	private List<IndicatorItem> indicator;
	private String radius;
	private String[] center;

	/**
	 * Sort key; the single-argument constructor sets it to 0, and the other constructors take it
	 * from the caller.
	 */
	private Integer order;

	public Polar(List<IndicatorItem> indicator) {
		this.indicator = indicator;
		this.order = 0;
	}

	public Polar(List<IndicatorItem> indicator, Integer order) {
		this.indicator = indicator;
		this.order = order;
	}

	public Polar(List<IndicatorItem> indicator, String radius, Integer order) {
		this.indicator = indicator;
		this.radius = radius;
		this.order = order;
	}

	public Polar(List<IndicatorItem> indicator, String radius, String[] center, Integer order) {
		this.indicator = indicator;
		this.radius = radius;
		this.center = center;
		this.order = order;
	}

	public List<IndicatorItem> getIndicator() {
		return indicator;
	}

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

	public Integer getOrder() {
		return order;
	}

	public Polar setOrder(Integer order) {
		this.order = order;
		return this;
	}

	/**
	 * Ranks by ascending order, e.g. a polar with order 1 sorts before one with order 3 because 1
	 * - 3 is negative.
	 */
	@Override
	public int compareTo(Polar o) {
		return this.order - o.order;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + order;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		Polar other = (Polar) obj;
		if (!this.order.equals(other.order)) return false;
		return true;
	}
}
