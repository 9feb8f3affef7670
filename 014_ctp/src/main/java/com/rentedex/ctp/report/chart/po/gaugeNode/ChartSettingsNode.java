/*
 * Writes the `<chart_settings>` element for a gauge. It holds either the title text or a disabled
 * title, plus a chart background whose border follows the border flag and whose fill is always
 * disabled.
 */
package com.rentedex.ctp.report.chart.po.gaugeNode;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * AnyChartGuageNE标签
 * 
 */
public class ChartSettingsNode extends XMLNode {

	private static final long	serialVersionUID	= 7528842183373760125L;

	private String				title;

	private Boolean				border;

	@Override
	public String getXmlStr() {
		StringBuilder xml = new StringBuilder("<chart_settings>");

		// A null or empty title disables the title element rather than showing empty text.
		if (StringUtil.checkNull(title)) {
			xml.append("<title enabled='false'/>");
		} else {
			xml.append("<title>");
			xml.append("<text>").append(StringEscapeUtils.escapeXml(this.title)).append("</text>");
			xml.append("</title>");
		}

		// A null border counts as false, and a set one prints as "true" or "false".
		if (this.border != null) {
			xml.append("<chart_background><border enabled='" + this.border + "'/><fill enabled='false' /></chart_background>");
		} else {
			xml.append("<chart_background><border enabled='false'/><fill enabled='false' /></chart_background>");
		}

		xml.append("</chart_settings>");
		return xml.toString();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Boolean getBorder() {
		return border;
	}

	public void setBorder(Boolean border) {
		this.border = border;
	}
}
