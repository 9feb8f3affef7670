/*
 * Builds one legend item element. Its source, series and threshold attributes are each included
 * only when StringUtil.checkNull does not flag them.
 */
package com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

public class LegendItemNode extends XMLNode{
	private static final long serialVersionUID = -1665960968612426445L;
	private String source;
	private String series;
	private String threshold;
	
	@Override
	public String getXmlStr() {
		StringBuilder xml = new StringBuilder();
		xml.append("<item ");

		if (!StringUtil.checkNull(source)) {
			xml.append("source='").append(source).append("' ");
		}

		if (!StringUtil.checkNull(series)) {
			xml.append("series='").append(series).append("' ");
		}

		if (!StringUtil.checkNull(threshold)) {
			xml.append("threshold='").append(threshold).append("' ");
		}

		// The element is always closed with a separate end tag. With only source 'Points' set the
		// result is <item source='Points' ></item>, and with nothing set it is <item ></item>.
		xml.append(">");

		xml.append("</item>");
		return xml.toString();
	}
	
	
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getSeries() {
		return series;
	}
	public void setSeries(String series) {
		this.series = series;
	}
	public String getThreshold() {
		return threshold;
	}
	public void setThreshold(String threshold) {
		this.threshold = threshold;
	}
}
