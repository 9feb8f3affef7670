/*
 * Builds the whole AnyChart XML document as one string. getXmlStr writes the XML declaration and
 * the anychart root, then an optional margin element, then each child node that is set, rendering
 * every child through its own getXmlStr. Each constructor fills only one of charts or gauges.
 * Settings and the margin come in through setters and appear in the output only if they are set
 * before getXmlStr is called.
 */
package com.rentedex.ctp.report.chart.po;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

/**
 * AnyChart 类
 */
public class AnyChartNode extends XMLNode {
    
	private static final long serialVersionUID = 6400659642256103364L;

	private ChartsNode chartsNode;
    
    private SettingsNode settingsNode;
    
    private GaugesNode gaugesNode;
    
    /**
     * Margin for all four chart edges, copied verbatim into the all attribute of the margin
     * element with no quoting added here.
     */
    private String margin_all;
    
    public AnyChartNode(ChartsNode chartsNode) {
        this.chartsNode = chartsNode;
    }

    public AnyChartNode(GaugesNode gaugesNode) {
        this.gaugesNode = gaugesNode;
    }
    
    /**
     * @return the chartsNode
     */
    public ChartsNode getChartsNode() {
        return chartsNode;
    }

    /**
     * @param chartsNode the chartsNode to set
     */
    public void setChartsNode(ChartsNode chartsNode) {
        this.chartsNode = chartsNode;
    }

    /**
     * @return the settingsNode
     */
    public SettingsNode getSettingsNode() {
        return settingsNode;
    }

    /**
     * @param settingsNode the settingsNode to set
     */
    public void setSettingsNode(SettingsNode settingsNode) {
        this.settingsNode = settingsNode;
    }

    /**
     * @return the gaugesNode
     */
    public GaugesNode getGaugesNode() {
        return gaugesNode;
    }

    /**
     * @param gaugesNode the gaugesNode to set
     */
    public void setGaugesNode(GaugesNode gaugesNode) {
        this.gaugesNode = gaugesNode;
    }
    
    public String getMarginAll() {
    	return margin_all;
    }
    
    public void setMarginAll(String marginAll) {
    	this.margin_all = marginAll;
    }

    /**
     * The child order in the output is fixed: margin, charts, settings, gauges. A null child is
     * simply left out, so a node with nothing set still produces "<?xml version='1.0'
     * encoding='UTF-8'?><anychart></anychart>".
     */
    public String getXmlStr() {
        StringBuilder sbXML = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>");
        sbXML.append("<anychart>");
        // 图表四个边的空白
        if (!StringUtil.checkNull(margin_all)) {
        	sbXML.append("<margin all='").append(margin_all).append("' />");
        }
        if (chartsNode != null)
            sbXML.append(chartsNode.getXmlStr());
        if (settingsNode != null)
            sbXML.append(settingsNode.getXmlStr());
        if (gaugesNode != null)
            sbXML.append(gaugesNode.getXmlStr());
        sbXML.append("</anychart>");
        return sbXML.toString();
    }
}
