/*
 * Renders the gauge part of an AnyChart document: a gauges element holding exactly one gauge
 * element. The gauge element contains the optional gauge chart settings followed by each circular
 * node in list order. The ChartSettingsNode used here is the one from the gaugeNode package, not
 * the chartNode class of the same name. AnyChartNode appends this output when it is built with
 * gauges.
 */
package com.rentedex.ctp.report.chart.po;

import com.rentedex.ctp.report.chart.po.gaugeNode.ChartSettingsNode;
import com.rentedex.ctp.report.chart.po.gaugeNode.CircularNode;
import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * Gauges XMLNode <br>
 */
public class GaugesNode extends XMLNode {
    
	private static final long serialVersionUID = -7525146988907583173L;
	
	private ChartSettingsNode chartSettings;
    
    private List<CircularNode> circulars;
    
    public String getXmlStr() {
	    StringBuilder xml = new StringBuilder("<gauges>");
	    xml.append("<gauge>");
	    if (chartSettings != null) {
	       xml.append(chartSettings.getXmlStr());
	    }
	    
	    // A null or empty list adds no circulars, but the gauge element is still written, empty
	    // apart from any settings.
	    if (!CollectionUtils.isEmpty(circulars)) {
    	    for (CircularNode circular : circulars) {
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
