package com.rentedex.ctp.reportengine.chart.bo.data;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;
import com.rentedex.ctp.reportengine.chart.bo.style.Color;
import com.rentedex.ctp.reportengine.chart.enums.RentedexChartEnums;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个数据系列：名称、图形类型、堆叠组、颜色与数据点。
 */
public class Series extends BaseChartBO {

	private static final long serialVersionUID = 1L;

	private String name;
	private RentedexChartEnums.ChartTypeEnum type;
	private String stack;
	private Color color;
	private List<Point> pointList = new ArrayList<Point>();

	public Series(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public RentedexChartEnums.ChartTypeEnum getType() {
		return type;
	}

	public void setType(RentedexChartEnums.ChartTypeEnum type) {
		this.type = type;
	}

	public String getStack() {
		return stack;
	}

	public void setStack(String stack) {
		this.stack = stack;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public List<Point> getPointList() {
		return pointList;
	}

	public void setPointList(List<Point> pointList) {
		this.pointList = pointList;
	}
}
