/*
 * Holds one extra y axis of a chart: a set of name/value properties and the report columns plotted
 * against it. loadFromXML reads Property and ReportColumn children from a configuration subtree.
 * toXMLString writes an ExtraYaxis element with the properties first, then each column's own XML.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

public class ExtraYaxisCfg extends XMLNode implements XMLCfg {

	protected List<ColumnCfg> reportColumnList = new ArrayList<ColumnCfg>();
		
	
	/**
	 * Does nothing, like the String overload; only the configuration overload fills this node.
	 */
	@Override
	public void loadFromXML(Element element) throws Exception {
		
	}

	@Override
	public void loadFromXML(HierarchicalConfiguration config) throws Exception {
		//Property
		List<HierarchicalConfiguration> properties=config.configurationsAt("Property");
		for (HierarchicalConfiguration sub : properties) {
			if(sub.containsKey("[@name]")&&sub.containsKey("[@value]")){
				this.properties.put(sub.getString("[@name]"), sub.getString("[@value]"));
				// A property called name also becomes the node name through setName, while staying
				// in the properties map.
				if("name".equals(sub.getString("[@name]"))){
					setName(sub.getString("[@value]"));
				}
			}
		}
		
		//ReportColumn
		List<HierarchicalConfiguration> reportColumns=config.configurationsAt("ReportColumn");
		// Columns are appended, so loading twice into one object repeats them.
		for (HierarchicalConfiguration sub : reportColumns) {
			ColumnCfg columnCfg = new ColumnCfg();
			columnCfg.loadFromXML(sub);
			this.reportColumnList.add(columnCfg);
		}
	}

	@Override
	public void loadFromXML(String xmlStr) throws Exception {
		
	}

	@Override
	public String toXMLString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<ExtraYaxis>");
		//Property
		if(this.properties!=null){
			for (Map.Entry entry : properties.entrySet()) {
				sb.append("<Property name=\"" + escapeAttr(entry.getKey()) + "\" value=\"" + escapeAttr(entry.getValue()) + "\"/>");
			}
		}
		//ReportColumn
		for (ColumnCfg columnCfg : reportColumnList) {
			sb.append(columnCfg.toXMLString());
		}
		sb.append("</ExtraYaxis>");
		return sb.toString();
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
	 * Replaces & first so the ampersands added by the later replacements are not escaped again;
	 * for example, a<b&c becomes a&lt;b&amp;c. A null value becomes the text null.
	 */
	private static String escapeAttr(Object value) {
		String s = String.valueOf(value);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	
}
