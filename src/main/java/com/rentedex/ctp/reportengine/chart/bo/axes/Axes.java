/*
 * Holds a chart's main x and y axes plus optional lists of extra x and y axes. All four start null
 * and are set only through the setters. The lists are stored as given, so later changes to a
 * passed list show through here.
 */
package com.rentedex.ctp.reportengine.chart.bo.axes;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;

import java.util.List;

/**
 * the axes of a chart: x axis, y axis and the extra x and y axes
 * 
 *
 */
public class Axes extends BaseChartBO {
	private static final long serialVersionUID = -3121673392046248854L;

	private Axis xaxis;
	private Axis yaxis;
	private List<Axis> extraXaxis;
	private List<Axis> extraYaxis;
	
	public Axis getXaxis() {
		return xaxis;
	}
	public void setXaxis(Axis xaxis) {
		this.xaxis = xaxis;
	}
	public Axis getYaxis() {
		return yaxis;
	}
	public void setYaxis(Axis yaxis) {
		this.yaxis = yaxis;
	}
	
	public List<Axis> getExtraXaxis() {
		return extraXaxis;
	}
	public void setExtraXaxis(List<Axis> extraXaxis) {
		this.extraXaxis = extraXaxis;
	}
	public List<Axis> getExtraYaxis() {
		return extraYaxis;
	}
	public void setExtraYaxis(List<Axis> extraYaxis) {
		this.extraYaxis = extraYaxis;
	}
	
	
	
}
