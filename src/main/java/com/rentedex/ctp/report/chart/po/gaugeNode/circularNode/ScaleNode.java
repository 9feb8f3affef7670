/*
 * Renders the scale of a circular gauge as a self-closing scale element, adding minimum, maximum,
 * major interval and minor interval attributes only when each is non-empty, always in that order.
 */
package com.rentedex.ctp.report.chart.po.gaugeNode.circularNode;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.lang.StringUtils;

/**
 * 仪表盘 <br>
 * 圆形仪表盘的刻度数值,【最小值】【最大值】【分片（每块区域显示的线之间的间隔单位）】
 */
public class ScaleNode extends XMLNode {
	private static final long serialVersionUID = -5983176574261656730L;
	private String minimum;
	private String maximum;
	private String major_interval; // 主要间隔
	private String minor_interval; // 细分值

	public String getXmlStr() {
		StringBuilder xml = new StringBuilder("<scale ");
		if (!StringUtils.isEmpty(minimum))
			xml.append("minimum='").append(minimum).append("' ");

		if (!StringUtils.isEmpty(maximum))
			xml.append("maximum='").append(maximum).append("' ");

		if (!StringUtils.isEmpty(major_interval))
			xml.append("major_interval='").append(major_interval).append("' ");

		if (!StringUtils.isEmpty(minor_interval))
			xml.append("minor_interval='").append(minor_interval).append("' ");
		
		// For minimum 0, maximum 100 and major interval 10 this gives <scale minimum='0'
		// maximum='100' major_interval='10' />.
		xml.append("/>");
		return xml.toString();

	}

	public String getMinimum() {
		return minimum;
	}

	public void setMinimum(String minimum) {
		this.minimum = minimum;
	}

	public String getMaximum() {
		return maximum;
	}

	public void setMaximum(String maximum) {
		this.maximum = maximum;
	}

	public String getMajorInterval() {
		return major_interval;
	}

	/**
	 * Assigns major_interval, which getXmlStr writes as the major_interval attribute.
	 */
	public void setMajorInRterval(String majorInterval) {
		this.major_interval = majorInterval;
	}

	public String getMinorInterval() {
		return minor_interval;
	}

	public void setMinorInterval(String minorInterval) {
		this.minor_interval = minorInterval;
	}

}
