/*
 * Holds a typed, described list of TableCfg entries read from Table children and written back
 * inside a TableList element. The loader fills each TableCfg through its setters from the name,
 * code and isForm attributes. getMasterFormTableCfg then picks the master table from the resulting
 * list.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

public class TableListCfg extends XMLNode implements XMLCfg {

	private static final long serialVersionUID = 1898111067716741266L;
	protected String type = "";
	protected String description = "";
	protected List<TableCfg> tableList = new ArrayList<TableCfg>();

	/**
	 * 获取主表 返回null的情况表示未查到
	 */
	public TableCfg getMasterFormTableCfg() {
		// Reads the field directly; the first table flagged as a form wins, and null means no
		// table is flagged.
		for (TableCfg tableCfg : tableList) {
			if (tableCfg.isForm) {
				return tableCfg;
			}
		}
		return null;
	}

	@Override
	public void loadFromXML(HierarchicalConfiguration sub) throws Exception {
		// A missing type or description falls back to the empty string, so toXMLString never
		// writes null for them.
		this.type = sub.getString("[@type]", "");
		this.description = sub.getString("[@description]", "");
		List<HierarchicalConfiguration> tables = sub.configurationsAt("Table");
		for (HierarchicalConfiguration hc : tables) {
			// Each table is built here from its attributes rather than through TableCfg's own
			// loader. Entries are appended in document order, which decides the master table when
			// several are flagged.
			TableCfg obj = new TableCfg();
			obj.setName(hc.getString("[@name]"));
			obj.setCode(hc.getString("[@code]"));
			obj.setForm(hc.getBoolean("[@isForm]"));
			this.tableList.add(obj);
		}
	}

	@Override
	public String toXMLString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<TableList type=\"" + getType() + "\" description=\"" + getDescription() + "\">");
		for (TableCfg tableCfg : tableList) {
			sb.append(tableCfg.toXMLString());
		}
		sb.append("</TableList>");
		xmlStr = sb.toString();
		return xmlStr;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<TableCfg> getTableList() {
		return tableList;
	}

	public void setTableList(List<TableCfg> tableList) {
		this.tableList = tableList;
	}

	@Override
	public void loadFromXML(Element e) throws Exception {
	}

	@Override
	public void loadFromXML(String xmlStr) throws Exception {
	}

}
