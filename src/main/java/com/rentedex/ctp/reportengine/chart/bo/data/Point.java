package com.rentedex.ctp.reportengine.chart.bo.data;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;
import com.rentedex.ctp.reportengine.chart.bo.style.Color;

/**
 * 系列中的一个数据点：名称（横坐标）、值、颜色与穿透链接。
 */
public class Point extends BaseChartBO {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;
	private Color color;
	private String link;

	public Point(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
