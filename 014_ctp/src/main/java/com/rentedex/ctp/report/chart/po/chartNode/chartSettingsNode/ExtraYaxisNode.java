/*
 * Serializes one extra y axis into a chart XML fragment. getXmlStr opens a y_axis element named by
 * name, then writes the title, then the labels and scale fragments from LabelsNode and ScaleNode,
 * and last any marker lines from LineNode, always in that order. The nested nodes are plain fields
 * that are read only when the XML is built, so they must be set before getXmlStr is called.
 */
package com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class ExtraYaxisNode extends XMLNode{
	private static final long serialVersionUID = 6373853418547340066L;
	private String name;
	private String seriesName;
	private String yTitle;
	private ScaleNode yScale;
	private LabelsNode yLabels;
	private List<LineNode> lines;
	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(String name) {
		this.name = name;
	}
	public String getyTitle() {
		return yTitle;
	}
	public void setyTitle(String yTitle) {
		this.yTitle = yTitle;
	}
	public ScaleNode getyScale() {
		return yScale;
	}
	public void setyScale(ScaleNode yScale) {
		this.yScale = yScale;
	}
	public LabelsNode getyLabels() {
		return yLabels;
	}
	public void setyLabels(LabelsNode yLabels) {
		this.yLabels = yLabels;
	}
	public List<LineNode> getLines() {
		return lines;
	}
	public void setLines(List<LineNode> lines) {
		this.lines = lines;
	}
	public String getSeriesName() {
		return seriesName;
	}
	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}
	@Override
	public String getXmlStr() {
		StringBuilder sbXML=new StringBuilder();
		
		sbXML.append("<y_axis name='").append(name).append("'>");
		// A title flagged by StringUtil.checkNull still gets an explicit disabled title element.
		// Otherwise the text is trimmed and wrapped in CDATA, so '  Sales ' becomes
		// <text><![CDATA[Sales]]></text>.
		if(!StringUtil.checkNull(yTitle)){
			sbXML.append("<title>");
			sbXML.append("<text><![CDATA[").append(yTitle.trim()).append("]]></text>");
			sbXML.append("</title>");
		}else{
			sbXML.append("<title enabled='false' />");
		}
		if(yLabels!=null){
			sbXML.append(yLabels.getXmlStr());
		}
		if(yScale!=null){
			sbXML.append(yScale.getXmlStr());
		}
		// Marker lines are wrapped in axis_markers and lines only when the list is non-null and
		// non-empty, so an empty list writes no wrapper elements.
		if(!CollectionUtils.isEmpty(lines)){
			sbXML.append("<axis_markers>");
			sbXML.append("<lines>");
			for(LineNode line:lines){
				sbXML.append(line.getXmlStr());
			}
			sbXML.append("</lines>");
			sbXML.append("</axis_markers>");
		}
		sbXML.append("</y_axis>");
		return sbXML.toString();
	}
	

}
