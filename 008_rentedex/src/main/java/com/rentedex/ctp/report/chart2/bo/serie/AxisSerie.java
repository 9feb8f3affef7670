/*
 * Base class for series drawn on a pair of x and y axes, with an optional stack group name.
 * Setters cast this to T so that chained calls keep the concrete subclass type; each shown
 * subclass passes itself as T.
 */
package com.rentedex.ctp.report.chart2.bo.serie;

import com.rentedex.ctp.report.chart2.bo.Axis;

public abstract class AxisSerie<T extends AxisSerie<T>> extends Serie<T> {
	
	private static final long serialVersionUID = -5952549692919328960L;
	
	private Axis xAxis;
	
	private Axis yAxis;
	
	/**
	 * 数据堆叠，同个类目轴上系列配置相同的stack值后，后一个系列的值会在前一个系列的值上相加
	 */
	private String stack;

	public Axis getxAxis() {
		return xAxis;
	}

	@SuppressWarnings("unchecked")
	public T setxAxis(Axis xAxis) {
		this.xAxis = xAxis;
		return (T)this;
	}

	public Axis getyAxis() {
		return yAxis;
	}

	@SuppressWarnings("unchecked")
	public T setyAxis(Axis yAxis) {
		this.yAxis = yAxis;
		return (T)this;
	}

	public String getStack() {
		return stack;
	}

	@SuppressWarnings("unchecked")
	public T setStack(String stack) {
		this.stack = stack;
		return (T)this;
	}

}
