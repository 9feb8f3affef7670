/*
 * Describes the numeric range and tick spacing of a circular gauge scale and renders them as the
 * self-closing scale element that AxisNode nests.
 */
package com.rentedex.ctp.report.chart.po.gaugeNode.circularNode;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

/**
 * 圆形仪表盘刻度
 */
public class ScaleNode extends XMLNode{
	private static final long serialVersionUID = -5983176574261656730L;
	//刻度最小值
	private String minimum;
	//刻度的最大值
	private String maximum;
	//主刻度间隔（必须满足刻度范围内的数值,否则就不会显示）
	private String major_interval;
	//次刻度间隔（必须满足刻度范围内的数值，否则就不会显示）
	private String minor_interval;
	/**
	 * Attributes appear in the order minimum, maximum, major_interval, minor_interval, each only
	 * when set; minimum '0', maximum '100' and major_interval '10' give <scale minimum='0'
	 * maximum='100' major_interval='10' />. The values are strings and are not checked against
	 * each other here.
	 */
	@Override
	public String getXmlStr() {
		StringBuilder xml = new StringBuilder();
		xml.append("<scale ");
		if(!StringUtil.checkNull(minimum))
			xml.append("minimum='").append(minimum).append("' ");
		if(!StringUtil.checkNull(maximum))
			xml.append("maximum='").append(maximum).append("' ");
		if(!StringUtil.checkNull(major_interval))
			xml.append("major_interval='").append(major_interval).append("' ");
		if(!StringUtil.checkNull(minor_interval))
			xml.append("minor_interval='").append(minor_interval).append("' ");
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
