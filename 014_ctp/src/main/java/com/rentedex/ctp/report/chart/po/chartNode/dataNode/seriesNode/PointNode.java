/*
 * Renders one data point of a series as a `<point>` element, and SeriesNode concatenates these
 * inside its `<series>` tag. Id, color, name and y are written as attributes. Label and tooltip
 * text go into format children wrapped in CDATA.
 */
package com.rentedex.ctp.report.chart.po.chartNode.dataNode.seriesNode;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * chart 数据内容系列结点  数据点
 * 
 */
public class PointNode extends XMLNode {

	private static final long	serialVersionUID	= 3962676923290668882L;

	private String				pointId;

	private String				pointName;

	private String				pointValue;
	private String				pointColor;

	private String				label;

	private String				toolTip;

	public PointNode(String pointName, String pointValue) {
		this.pointName = pointName;
		this.pointValue = pointValue;
	}

	public PointNode(String pointId, String pointName, String pointValue) {
		this.pointId = pointId;
		this.pointName = pointName;
		this.pointValue = pointValue;
	}

	public String getPointId() {
		return pointId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public String getPointValue() {
		return pointValue;
	}

	public void setPointValue(String pointValue) {
		this.pointValue = pointValue;
	}

	public String getPointColor() {
		return pointColor;
	}

	public void setPointColor(String pointColor) {
		this.pointColor = pointColor;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getToolTip() {
		return toolTip;
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	@Override
	public String getXmlStr() {
		StringBuilder sbXML = new StringBuilder("<point ");
		// Null or whitespace-only ids are skipped, and the id is trimmed. It is written in double
		// quotes, while the other attributes use single quotes.
		if (this.pointId != null && !"".equals(this.pointId.trim())) {
			sbXML.append("id=\"").append(StringEscapeUtils.escapeXml(this.pointId.trim())).append("\" ");
		}
		if (!StringUtil.checkNull(this.pointColor)) {
			sbXML.append("color='").append(StringEscapeUtils.escapeXml(this.pointColor)).append("' ");
		}
		// Only null skips the name, so an empty or blank name still gives name=''.
		if (this.pointName != null) {
			sbXML.append("name='").append(StringEscapeUtils.escapeXml(this.pointName.trim())).append("' ");
		}
		// A blank value writes no y attribute.
		if (this.pointValue != null && !"".equals(this.pointValue.trim())) {
			sbXML.append("y='").append(StringEscapeUtils.escapeXml(this.pointValue.trim())).append("' ");
		}

		sbXML.append(">");

		if (!StringUtil.checkNull(this.label)) {
			// CDATA keeps the label text unescaped, so placeholders or markup reach the format as
			// written.
			sbXML.append("<label enabled='true'><format><![CDATA[" + cdataContent(this.label) + "]]></format></label>");
		}
		if (!StringUtil.checkNull(this.toolTip)) {
			sbXML.append("<tooltip enabled='true'><format><![CDATA[" + cdataContent(this.toolTip) + "]]></format></tooltip>");
		}

		sbXML.append("</point>");
		return sbXML.toString();
	}

	/**
	 * Splits every "]]>" so it cannot end the surrounding CDATA early. For example "a]]>b" becomes
	 * "a]]]]><![CDATA[>b": the first section ends after "a]]" and a new one starts before ">b", so
	 * a parser reads "a]]>b". The text must not be null.
	 */
	private static String cdataContent(String text) {
		return text.replace("]]>", "]]]]><![CDATA[>");
	}
}
