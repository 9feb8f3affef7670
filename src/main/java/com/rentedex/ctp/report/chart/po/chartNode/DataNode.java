/*
 * Writes a data element containing the XML of each series in list order; a null or empty list
 * leaves the element empty.
 */
package com.rentedex.ctp.report.chart.po.chartNode;

import com.rentedex.ctp.report.chart.po.chartNode.dataNode.SeriesNode;
import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * <p>Title: 数据节点</p>
 * <p>Description: 图形数据节点</p>
 */
public class DataNode extends XMLNode{

	private static final long serialVersionUID = -4702982440088525900L;
	/**
	 * 序列节点集合
	 */
	private List<SeriesNode> lstSeriesNode;
	
	public DataNode(List<SeriesNode> lstSeriesNode){
		super();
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
		if(!CollectionUtils.isEmpty(lstSeriesNode)){
			for(SeriesNode seriesNode : lstSeriesNode){
				// Each series is given the properties field inherited from XMLNode, so whatever
				// this node holds there is shared by every series it writes.
				sbXML.append(seriesNode.getXmlStr(properties));
			}
		}
		sbXML.append("</data>");
		
		return sbXML.toString();
	}
	
	
	
}
