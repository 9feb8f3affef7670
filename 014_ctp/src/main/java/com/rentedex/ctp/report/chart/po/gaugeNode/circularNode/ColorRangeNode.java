/*
 * Renders one colored band of a circular gauge's scale as a self-closing color_range element,
 * which AxisNode places inside its color_ranges block.
 */
package com.rentedex.ctp.report.chart.po.gaugeNode.circularNode;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

/**
 * 圆形仪表盘指针颜色范围
 */
public class ColorRangeNode extends XMLNode{
	private static final long serialVersionUID = 979928894816407299L;
	//开始的值
	private String start;
	//结束值
	private String end;
	//颜色
	private String color;
	/**
	 * Start, end and color are each written only when StringUtil.checkNull does not flag them;
	 * start '0', end '30' and color 'Red' give <color_range start='0' end='30' color='Red' />.
	 */
	@Override
	public String getXmlStr() {
		StringBuilder xml = new StringBuilder();
		xml.append("<color_range ");
		if(!StringUtil.checkNull(start))
			xml.append("start='").append(start).append("' ");
		if(!StringUtil.checkNull(end))
			xml.append("end='").append(end).append("' ");
		if(!StringUtil.checkNull(color))
			xml.append("color='").append(color).append("' ");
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
