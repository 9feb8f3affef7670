/*
 * Wraps a list of series nodes and serialises them as one data element, passing this node's
 * properties (inherited from XMLNode) to every series so each one can read the same settings while
 * writing its own XML.
 */
package com.rentedex.ctp.report.chart.po.chartNode;

import com.rentedex.ctp.report.chart.po.chartNode.dataNode.SeriesNode;
import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * <p>
 * 图表数据节点
 *
 */
public class DataNode extends XMLNode {
    
    
    private static final long serialVersionUID = -4702982440088525900L;
    
    //数据节点列表
    private List<SeriesNode> lstSeriesNode;
    
    public DataNode(List<SeriesNode> lstSeriesNode) {
        this.lstSeriesNode = lstSeriesNode;
    }
    
    public List<SeriesNode> getLstSeriesNode() {
        return lstSeriesNode;
    }
    
    public void setLstSeriesNode(List<SeriesNode> lstSeriesNode) {
        this.lstSeriesNode = lstSeriesNode;
    }
    
    public String getXmlStr() {
        StringBuilder sbXML = new StringBuilder("<data>");
        // A null or empty list is allowed and yields just "<data></data>"; otherwise series are
        // appended in list order.
        if (CollectionUtils.isEmpty(lstSeriesNode) == false) {
            for (SeriesNode seriesNode : lstSeriesNode) {
                sbXML.append(seriesNode.getXmlStr(this.properties));
            }
        }
        sbXML.append("</data>");
        return sbXML.toString();
    }
}
