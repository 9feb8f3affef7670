/*
 * Renders one colored band of a circular gauge as a self-closing color_range element, adding
 * start, end and color attributes only when each is non-empty.
 */
package com.rentedex.ctp.report.chart.po.gaugeNode.circularNode;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.lang.StringUtils;

/**
 * 仪表盘-圆形控件
 */
public class ColorRangeNode extends XMLNode{
	private static final long serialVersionUID = 979928894816407299L;
	private String start; // 起始值
	private String end; //结束值
	private String color; // 指定范围内显示的颜色
	
	
	public String getXmlStr() {
		StringBuilder xml = new StringBuilder();
		xml.append("<color_range ");

		if (!StringUtils.isEmpty(start))
			xml.append("start='").append(start).append("' ");
		
		if (!StringUtils.isEmpty(end))
			xml.append("end='").append(end).append("' ");
		
		if (!StringUtils.isEmpty(color))
			xml.append("color='").append(color).append("' ");
		
		// With start 0, end 50 and color Red the result is <color_range start='0' end='50'
		// color='Red' />; with nothing set it is <color_range />.
		xml.append("/>");
		return xml.toString();
	}

	

	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}

}
