/*
 * Builds a self-closing scale element for an axis. always_show_zero is always set, and type, mode,
 * maximum, minimum and base_value are each added only when StringUtil.checkNull does not flag
 * them.
 */
package com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

public class ScaleNode extends XMLNode{
	private static final long serialVersionUID = -2198840062843592166L;
	private String type;
	private String mode;
	private String maximum;
	private String minimum;
	private String base_value;
	
	/**
	 * Attributes are written in a fixed order. For example, maximum '100' and minimum '10' with
	 * the rest unset give <scale always_show_zero='true' maximum='100' minimum='10' />. Values are
	 * copied as text with no numeric parsing, so a maximum below the minimum is not detected here.
	 */
	@Override
	public String getXmlStr() {
		StringBuilder xml = new StringBuilder("<scale always_show_zero='true' ");

		if (!StringUtil.checkNull(type)) {
			xml.append("type='").append(type).append("' ");
		}

		if (!StringUtil.checkNull(mode)) {
			xml.append("mode='").append(mode).append("' ");
		}

		if (!StringUtil.checkNull(maximum)) {
			xml.append("maximum='").append(maximum).append("' ");
		}

		if (!StringUtil.checkNull(minimum)) {
			xml.append("minimum='").append(minimum).append("' ");
		}

		if (!StringUtil.checkNull(base_value)) {
			xml.append("base_value='").append(base_value).append("' ");
		}

		xml.append("/>");
		return xml.toString();
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getMaximum() {
		return maximum;
	}
	public void setMaximum(String maximum) {
		this.maximum = maximum;
	}
	public String getMinimum() {
		return minimum;
	}
	public void setMinimum(String minimum) {
		this.minimum = minimum;
	}
	public String getBaseValue() {
		return base_value;
	}
	public void setBaseValue(String baseValue) {
		this.base_value = baseValue;
	}
}
