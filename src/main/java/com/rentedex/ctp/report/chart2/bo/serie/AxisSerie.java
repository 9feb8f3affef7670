/*
 * Adds x and y axes and a stack key to a series drawn on a grid of two axes.
 */
package com.rentedex.ctp.report.chart2.bo.serie;

import com.rentedex.ctp.report.chart2.bo.Axis;

public abstract class AxisSerie<T extends AxisSerie<T>> extends Serie<T> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 系列使用的横坐标轴。与yAxis一起指定这份数据使用的坐标系。
	 */
	private Axis xAxis;
	
	/**
	 * 系列使用的纵坐标轴。与xAxis一起指定这份数据使用的坐标系。
	 */
	private Axis yAxis;

	/**
	 * 数据堆叠。数据堆叠是将多个数据项在同一个类目位置堆叠
	 */
	private String stack;

	public Axis getxAxis() {
		return xAxis;
	}

	public T setxAxis(Axis xAxis) {
		this.xAxis = xAxis;
		// The unchecked cast holds as long as each subclass passes its own type as T, as BarSerie
		// and LineSerie do.
		return (T) this;
	}

	public Axis getyAxis() {
		return yAxis;
	}

	public T setyAxis(Axis yAxis) {
		this.yAxis = yAxis;
		return (T) this;
	}

	public String getStack() {
		return stack;
	}

	public T setStack(String stack) {
		this.stack = stack;
		return (T) this;
	}
	
}
