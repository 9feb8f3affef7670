/*
 * Builds the gauge part of the chart XML: getXmlStr wraps a single gauge element in a gauges
 * element. It fills the gauge with the optional chart settings, then with each circular node's own
 * XML in list order.
 */
package com.rentedex.ctp.report.chart.po;

import com.rentedex.ctp.report.chart.po.gaugeNode.ChartSettingsNode;
import com.rentedex.ctp.report.chart.po.gaugeNode.CircularNode;
import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class GaugesNode extends XMLNode {

	private static final long serialVersionUID = -7525146988907583173L;

	private ChartSettingsNode chartSettings;
	
	private List<CircularNode> circulars;
	
	@Override
	public String getXmlStr() {
		StringBuilder xml = new StringBuilder("<gauges>");
		xml.append("<gauge>");
		if(this.chartSettings!=null){
		    xml.append(this.chartSettings.getXmlStr());
		}
		// A null or empty list adds nothing, so with neither part set the result is exactly
		// <gauges><gauge></gauge></gauges>.
		if(!CollectionUtils.isEmpty(this.circulars)){
			for(CircularNode circular:this.circulars){
				xml.append(circular.getXmlStr());
			}
		}
		xml.append("</gauge>");
		xml.append("</gauges>");
		return xml.toString();
	}

	public ChartSettingsNode getChartSettings() {
		return chartSettings;
	}

	public void setChartSettings(ChartSettingsNode chartSettings) {
		this.chartSettings = chartSettings;
	}

	public List<CircularNode> getCirculars() {
		return circulars;
	}

	public void setCirculars(List<CircularNode> circulars) {
		this.circulars = circulars;
	}
}
