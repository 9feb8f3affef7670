/*
 * Assembles the complete chart XML document: an XML declaration, then the root element holding an
 * optional margin, the charts, the global settings and the gauges, in that fixed order. Each
 * constructor sets either the charts or the gauges part. The other parts, settings included, are
 * added through setters, and any part left null is skipped.
 */
package com.rentedex.ctp.report.chart.po;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

/**
 * Anychart根节点
 */
public class AnyChartNode extends XMLNode{

	private static final long serialVersionUID = 6400659642256103364L;
	/**
	 * 数据节点
	 */
	private ChartsNode chartsNode;
	/**
	 * 全局设置
	 */
	private SettingsNode settingsNode;
	/**
	 * 仪表盘节点
	 */
	private GaugesNode gaugesNode;
	
	/**
	 * Value for the all attribute of a margin element, written only when StringUtil.checkNull
	 * reports it non-empty.
	 */
	private String margin_all;
	
	public AnyChartNode(ChartsNode chartsNode){
		super();
		this.chartsNode = chartsNode;
	}
	
	public AnyChartNode(GaugesNode gaugesNode){
		super();
		this.gaugesNode = gaugesNode;
	}

	public ChartsNode getChartsNode() {
		return chartsNode;
	}

	public void setChartsNode(ChartsNode chartsNode) {
		this.chartsNode = chartsNode;
	}

	public SettingsNode getSettingsNode() {
		return settingsNode;
	}

	public void setSettingsNode(SettingsNode settingsNode) {
		this.settingsNode = settingsNode;
	}

	public GaugesNode getGaugesNode() {
		return gaugesNode;
	}

	public void setGaugesNode(GaugesNode gaugesNode) {
		this.gaugesNode = gaugesNode;
	}

	public String getMarginAll() {
		return margin_all;
	}

	public void setMarginAll(String marginAll) {
		margin_all = marginAll;
	}

	public String getXmlStr() {
		// The declaration states UTF-8 encoding, though the method returns a Java string and does
		// no encoding itself.
		StringBuilder sbXML = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>");
		sbXML.append("<anychart>");
		if(!StringUtil.checkNull(margin_all)) {
			sbXML.append("<margin all='").append(margin_all).append("' />");
		}
		if(chartsNode != null){
			sbXML.append(chartsNode.getXmlStr());
		}
		if(settingsNode != null){
			sbXML.append(settingsNode.getXmlStr());
		}
		if(gaugesNode != null){
			sbXML.append(gaugesNode.getXmlStr());
		}
		sbXML.append("</anychart>");
		
		return sbXML.toString();
	}

	
}
