/*
 * Wraps a list of chart nodes in a charts element, appending each chart's XML in list order; a
 * null or empty list yields an empty charts element.
 */
package com.rentedex.ctp.report.chart.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.List;

/**
 * 图形节点集合
 */
public class ChartsNode extends XMLNode{

	private static final long serialVersionUID = -1262302455987047186L;
	/**
	 * 图形节点集合
	 */
	private List<ChartNode> lstChartNode;
	
	public ChartsNode(List<ChartNode> lstChartNode){
		super();
		this.lstChartNode = lstChartNode;
	}

	public List<ChartNode> getLstChartNode() {
		return lstChartNode;
	}

	public void setLstChartNode(List<ChartNode> lstChartNode) {
		this.lstChartNode = lstChartNode;
	}

	public String getXmlStr() {
		StringBuilder sbXML = new StringBuilder("<charts>");
		// Both null and empty are checked here, so the constructor may be given null.
		if(lstChartNode != null && lstChartNode.size() > 0){
			for(ChartNode chartNode : lstChartNode){
				sbXML.append(chartNode.getXmlStr());
			}
		}
		sbXML.append("</charts>");
		
		return sbXML.toString();
	}
	
}
