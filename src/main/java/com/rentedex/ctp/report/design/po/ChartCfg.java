/*
 * Holds one chart of a report design and converts it between a HierarchicalConfiguration subtree
 * and a ReportChart XML string. loadFromXML reads the chart attributes and builds ColumnCfg
 * objects for the ChartHead and ChartColum children. It builds LineCfg and ExtraYaxisCfg objects
 * for Line and ExtraYaxis children, then fills the properties map. toXMLString writes them back in
 * the same order by calling each child's own toXMLString. Loading appends to the existing lists,
 * so loading twice into one object duplicates the children.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

public class ChartCfg extends XMLNode implements XMLCfg {
	private static final long serialVersionUID = 45516560458278411L;
	
	protected String title = "";
	
	/**
	 * Zero marks a chart without an id; toXMLString replaces it the first time it runs.
	 */
	protected Long chartId = 0L;
	
	protected String name = "";
	
	protected List<ColumnCfg> reportColumnList = new ArrayList<ColumnCfg>();
	
	protected List<ColumnCfg> reportHeadList = new ArrayList<ColumnCfg>();

	protected List<LineCfg> lineCfgList = new ArrayList<LineCfg>();
	
	protected List<ExtraYaxisCfg> extraYaxisCfgList = new ArrayList<ExtraYaxisCfg>();
	
	protected String type = "";

	
	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Long getChartId() {
		return chartId;
	}
	public void setChartId(Long chartId) {
		this.chartId = chartId;
	}

	/**
	 * Does nothing, like the String overload; only the HierarchicalConfiguration overload fills a
	 * chart.
	 */
	@Override
	public void loadFromXML(Element element) throws Exception {
	}
	
	@Override
	public void loadFromXML(HierarchicalConfiguration config) throws Exception {
		if(config.containsKey("[@name]")){
			this.name=config.getString("[@name]");
		}
		if(config.containsKey("[@title]")){
			this.title=config.getString("[@title]");
		}
		if(config.containsKey("[@type]")){
			this.type=config.getString("[@type]");
		}
		if(config.containsKey("[@chartId]")){
			// Long.parseLong throws NumberFormatException on an empty or non-numeric chartId,
			// after name, title and type have already been set.
			this.chartId=Long.parseLong(config.getString("[@chartId]"));
		}
		// The ChartHead and ChartColum paths here must match the element names toXMLString writes,
		// or a saved chart reloads without its columns.
		List<HierarchicalConfiguration> reportHeads=config.configurationsAt("ChartHead.ReportColumn");
		for (HierarchicalConfiguration sub : reportHeads) {
			ColumnCfg columnCfg = new ColumnCfg();
			columnCfg.loadFromXML(sub);
			this.reportHeadList.add(columnCfg);
		}

		List<HierarchicalConfiguration> reportColumns=config.configurationsAt("ChartColum.ReportColumn");
		for (HierarchicalConfiguration sub : reportColumns) {
			ColumnCfg columnCfg = new ColumnCfg();
			columnCfg.loadFromXML(sub);
			this.reportColumnList.add(columnCfg);
		}
		List<HierarchicalConfiguration> lines=config.configurationsAt("Line");
		for (HierarchicalConfiguration line : lines) {
			LineCfg lineCfg=new LineCfg();
			lineCfg.loadFromXML(line);
			this.lineCfgList.add(lineCfg);
		}
		List<HierarchicalConfiguration> extraYaxises=config.configurationsAt("ExtraYaxis");
		for (HierarchicalConfiguration extraYaxis : extraYaxises) {
			ExtraYaxisCfg extraYaxisCfg=new ExtraYaxisCfg();
			extraYaxisCfg.loadFromXML(extraYaxis);
			this.extraYaxisCfgList.add(extraYaxisCfg);
		}
		List<HierarchicalConfiguration> properties=config.configurationsAt("Property");
		for (HierarchicalConfiguration sub : properties) {
			if(sub.containsKey("[@name]")&&sub.containsKey("[@value]")){
				this.properties.put(sub.getString("[@name]"), sub.getString("[@value]"));
			}
		}
	}
	
	@Override
	public void loadFromXML(String xmlStr) throws Exception {

	}

	@Override
	public String toXMLString() {
		StringBuilder sb = new StringBuilder();
		// Side effect: serializing a chart without an id sets chartId to a fresh UUIDLong value,
		// so later calls and getChartId return that same id; a null chartId makes this line throw.
		if (this.chartId.intValue() == 0) {
			this.chartId = UUIDLong.longUUID();
		}
		// Name and title go through xmlEscape; type and chartId are written as they are.
		sb.append("<ReportChart name=\"" + xmlEscape(this.getName()) + "\" title=\"" + xmlEscape(this.title)
				+ "\" type=\"" + this.getType() + "\" chartId=\"" + this.chartId.toString() + "\">");
		/** 表头 */
		sb.append("<ChartHead>");
		for (ColumnCfg columnCfg : reportHeadList) {
			sb.append(columnCfg.toXMLString());
		}
		sb.append("</ChartHead>");
		/** 表体 */
		sb.append("<ChartColum>");
		for (ColumnCfg columnCfg : reportColumnList) {
			sb.append(columnCfg.toXMLString());
		}
		sb.append("</ChartColum>");
		// Lines and extra y axes follow the column groups without a wrapping element, matching the
		// top-level Line and ExtraYaxis paths the loader reads.
		for (LineCfg lineCfg : lineCfgList) {
			sb.append(lineCfg.toXMLString());
		}
		
		for (ExtraYaxisCfg extraYaxisCfg : extraYaxisCfgList) {
			sb.append(extraYaxisCfg.toXMLString());
		}

		/** 属性 */
		if(properties!=null){
			for (Map.Entry entry : properties.entrySet()) {
				sb.append("<Property name=\"" + xmlEscape(String.valueOf(entry.getKey())) + "\" value=\""
						+ xmlEscape(String.valueOf(entry.getValue())) + "\"/>");
			}
		}
		
		
		sb.append("</ReportChart>");
		// Stored in the inherited xmlStr field as well as returned.
		xmlStr = sb.toString();
		return xmlStr;
	}

	/**
	 * @return the reportColumnList
	 */
	public List<ColumnCfg> getReportColumnList() {
		return reportColumnList;
	}

	/**
	 * @param reportColumnList the reportColumnList to set
	 */
	public void setReportColumnList(List<ColumnCfg> reportColumnList) {
		this.reportColumnList = reportColumnList;
	}

	/**
	 * @return the reportHeadList
	 */
	public List<ColumnCfg> getReportHeadList() {
		return reportHeadList;
	}

	/**
	 * @param reportHeadList the reportHeadList to set
	 */
	public void setReportHeadList(List<ColumnCfg> reportHeadList) {
		this.reportHeadList = reportHeadList;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the lineCfgList
	 */
	public List<LineCfg> getLineCfgList() {
		return lineCfgList;
	}

	/**
	 * @param lineCfgList the lineCfgList to set
	 */
	public void setLineCfgList(List<LineCfg> lineCfgList) {
		this.lineCfgList = lineCfgList;
	}

	public List<ExtraYaxisCfg> getExtraYaxisCfgList() {
		return extraYaxisCfgList;
	}

	public void setExtraYaxisCfgList(List<ExtraYaxisCfg> extraYaxisCfgList) {
		this.extraYaxisCfgList = extraYaxisCfgList;
	}

}
