/*
 * Lists the tables a report draws on: a type and description for the list, and one TableCfg per
 * Table child giving its name, its code and whether it is the form table. getMasterFormTableCfg
 * picks the first form table out of that list, and toXMLString writes the list back inside a
 * TableList element.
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
	 * Returns the first table flagged as form, in list order, or null when none is flagged.
	 */
	public TableCfg getMasterFormTableCfg() {
		for (TableCfg tableCfg : this.tableList) {
			if (tableCfg.isForm) {
				return tableCfg;
			}
		}
		return null;
	}

	/**
	 * 从xml节点中加载本对象
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void loadFromXML(HierarchicalConfiguration config) throws Exception {

		// These are read with a default, so a missing attribute leaves the "" default in place.
		this.type = config.getString("[@type]", "");
		this.description = config.getString("[@description]", "");

		List<HierarchicalConfiguration> tables = config.configurationsAt("Table");
		for (HierarchicalConfiguration subTable : tables) {
			TableCfg tableCfg = new TableCfg();
			// Name and code are read without a default, so a missing attribute yields null.
			tableCfg.setName(subTable.getString("[@name]"));
			tableCfg.setCode(subTable.getString("[@code]"));
			// The isForm attribute is read without a default; when it is missing, getBoolean
			// throws NoSuchElementException and loading stops part-way.
			tableCfg.setForm(subTable.getBoolean("[@isForm]"));
			this.tableList.add(tableCfg);
		}
	}

	@Override
	public String toXMLString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<TableList type=\"" + this.getType() + "\" description=\"" + this.getDescription() + "\">");
		for (TableCfg tableCfg : this.tableList) {
			sb.append(tableCfg.toXMLString());
		}
		sb.append("</TableList>");
		this.xmlStr = sb.toString();
		return this.xmlStr;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<TableCfg> getTableList() {
		return this.tableList;
	}

	public void setTableList(List<TableCfg> tableList) {
		this.tableList = tableList;
	}

	@Override
	public void loadFromXML(Element element) throws Exception {

	}

	@Override
	public void loadFromXML(String xmlStr) throws Exception {

	}

}
