/*
 * Describes one chart axis: its type, name, bounds, the line, tick, label and split styling
 * objects, and an array of data entries. Setters return the instance for chaining, and static
 * factories build value axes or category axes in which each category becomes one Data entry. An
 * integer order, 0 by default, is the only field used for sorting, hashing and equality. Its
 * getter is excluded from Jackson output, so it ranks axes without being serialized.
 */
package com.rentedex.ctp.report.chart2.bo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.rentedex.ctp.report.chart2.bo.axis.AxisLabel;
import com.rentedex.ctp.report.chart2.bo.axis.AxisLine;
import com.rentedex.ctp.report.chart2.bo.axis.AxisTick;
import com.rentedex.ctp.report.chart2.bo.axis.Data;
import com.rentedex.ctp.report.chart2.bo.axis.SplitArea;
import com.rentedex.ctp.report.chart2.bo.axis.SplitLine;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("Axis")
public class Axis extends Base<Axis> implements Comparable<Axis>{
	private static final long serialVersionUID = -7049027137249802941L;
	private Integer order = 0;

	private String type;
	private String name;
	private String nameLocation;
	private Boolean boundaryGap;
	private String min;
	private String max;

	private AxisLine axisLine;
	private AxisTick axisTick;
	private AxisLabel axisLabel;
	private SplitLine splitLine;
	private SplitArea splitArea;

	/**
	 * Held as an array; setData converts the list it receives.
	 */
	private Data[] data;

	@Override
	public int compareTo(Axis o) {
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
		Axis other = (Axis) obj;
		// Only order is compared, matching compareTo, so two axes with the same order are equal
		// whatever else differs.
		if (!this.order.equals(other.order)) return false;
		return true;
	}

	@JsonIgnore
	public Integer getOrder() {
		return order;
	}

	/**
	 * Takes a primitive int, so order cannot be set to null through this setter.
	 */
	public Axis setOrder(int order) {
		this.order = order;
		return this;
	}

	public String getType() {
		return type;
	}

	public Axis setType(String type) {
		this.type = type;
		return this;
	}

	public String getName() {
		return name;
	}

	public Axis setName(String name) {
		this.name = name;
		return this;
	}

	public String getNameLocation() {
		return nameLocation;
	}

	public Axis setNameLocation(String nameLocation) {
		this.nameLocation = nameLocation;
		return this;
	}

	public Boolean isBoundaryGap() {
		return boundaryGap;
	}

	public Axis setBoundaryGap(Boolean boundaryGap) {
		this.boundaryGap = boundaryGap;
		return this;
	}

	public String getMin() {
		return min;
	}

	public Axis setMin(String min) {
		this.min = min;
		return this;
	}

	public String getMax() {
		return max;
	}

	public Axis setMax(String max) {
		this.max = max;
		return this;
	}

	public AxisLine getAxisLine() {
		return axisLine;
	}

	public Axis setAxisLine(AxisLine axisLine) {
		this.axisLine = axisLine;
		return this;
	}

	public AxisTick getAxisTick() {
		return axisTick;
	}

	public Axis setAxisTick(AxisTick axisTick) {
		this.axisTick = axisTick;
		return this;
	}

	public AxisLabel getAxisLabel() {
		return axisLabel;
	}

	public Axis setAxisLabel(AxisLabel axisLabel) {
		this.axisLabel = axisLabel;
		return this;
	}

	public SplitLine getSplitLine() {
		return splitLine;
	}

	public Axis setSplitLine(SplitLine splitLine) {
		this.splitLine = splitLine;
		return this;
	}

	public SplitArea getSplitArea() {
		return splitArea;
	}

	public Axis setSplitArea(SplitArea splitArea) {
		this.splitArea = splitArea;
		return this;
	}

	public Data[] getData() {
		return data;
	}

	/**
	 * Copies the list into a new array; a null list throws NullPointerException, which the
	 * factories avoid by checking their categories first.
	 */
	public Axis setData(List<Data> data) {
		this.data = data.toArray(new Data[0]);
		return this;
	}

	/**
	 * Value axis at the given order, with no data.
	 */
	public static Axis getValueAxis(int order) {
		return new Axis().setOrder(order).setType("value");
	}

	public static Axis getDefaultValueAxis() {
		return new Axis().setType("value").setOrder(0);
	}

	/**
	 * Category axis at order 0 with one Data entry per category, e.g. [Jan, Feb] gives two
	 * entries; a null list leaves data null.
	 */
	public static Axis getDefaultCategoryAxis(List<String> categories) {
		Axis axis = new Axis().setType("category").setOrder(0);

		if (categories != null) {
			List<Data> datas = new ArrayList<Data>(categories.size());
			for (String s : categories) {
				datas.add(new Data().setValue(s));
			}
			axis.setData(datas);
		}

		return axis;
	}

	/**
	 * Varargs form of the same factory; called with no arguments it receives an empty array and so
	 * sets an empty data array.
	 */
	public static Axis getDefaultCategoryAxis(String... categories) {
		Axis axis = new Axis().setType("category").setOrder(0);

		if (categories != null) {
			List<Data> datas = new ArrayList<Data>(categories.length);
			for (String s : categories) {
				datas.add(new Data().setValue(s));
			}
			axis.setData(datas);
		}

		return axis;
	}

	/**
	 * Sets order and the category data only; type stays unset.
	 */
	public static Axis getCategoryAxis(int order, String... categories) {
		Axis axis = new Axis().setOrder(order);

		if (categories != null) {
			List<Data> datas = new ArrayList<Data>(categories.length);
			for (String s : categories) {
				datas.add(new Data().setValue(s));
			}
			axis.setData(datas);
		}

		return axis;
	}

	/**
	 * List form of the same factory, also leaving type unset; a null list leaves data null.
	 */
	public static Axis getCategoryAxis(int order, List<String> categories) {
		Axis axis = new Axis().setOrder(order);

		if (categories != null) {
			List<Data> datas = new ArrayList<Data>(categories.size());
			for (String s : categories) {
				datas.add(new Data().setValue(s));
			}
			axis.setData(datas);
		}

		return axis;
	}

}
