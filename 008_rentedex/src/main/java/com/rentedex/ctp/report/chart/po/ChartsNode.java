/*
 * Wraps a list of ChartNode in a charts element and appends each chart's XML in list order. A null
 * or empty list yields "<charts></charts>". AnyChartNode embeds this output inside its root
 * element.
 */
package com.rentedex.ctp.report.chart.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.List;

public class ChartsNode extends XMLNode {

    private static final long serialVersionUID = -1262302455987047186L;

    private List<ChartNode> lstChartNode; // 图表容器
    
    public ChartsNode(List<ChartNode> lstChartNode) {
        this.lstChartNode = lstChartNode;
    }

    /**
     * @return the lstChartNode
     */
    public List<ChartNode> getLstChartNode() {
        return lstChartNode;
    }

    /**
     * @param lstChartNode the lstChartNode to set
     */
    public void setLstChartNode(List<ChartNode> lstChartNode) {
        this.lstChartNode = lstChartNode;
    }

    public String getXmlStr() {
        StringBuilder sbXML = new StringBuilder("<charts>");
        if (lstChartNode != null && lstChartNode.size() > 0) {
            for (ChartNode chartNode : lstChartNode) {
                sbXML.append(chartNode.getXmlStr());
            }
        }
        sbXML.append("</charts>");
        return sbXML.toString();
    }
}
