/*
 * Holds a system-level condition: an optional id and two formula texts, read from the id attribute
 * and the Formula and FormulaXml child elements. toXMLString writes only the parts that are
 * non-null, wrapping each formula in CDATA, and checkNull tests only the id.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

public class SystemConditionCfg extends XMLNode implements XMLCfg {

	private static final long serialVersionUID = -4342437861801503676L;

	protected String formulaStr;
	protected String formulaXml;
	/**
	 * This class's own id field, backing the overridden getId and setId.
	 */
	protected Long id;

	@Override
	public Long getId() {
		return this.id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public String getFormulaStr() {
		return this.formulaStr;
	}

	public void setFormulaStr(String formulaStr) {
		this.formulaStr = formulaStr;
	}

	public String getFormulaXml() {
		return this.formulaXml;
	}

	public void setFormulaXml(String formulaXml) {
		this.formulaXml = formulaXml;
	}

	@Override
	public void loadFromXML(Element element) throws Exception {

	}

	/**
	 * 从xml节点中加载本对象
	 */
	@Override
	public void loadFromXML(HierarchicalConfiguration config) throws Exception {
		if (config.containsKey("[@id]")) {
			// getLong parses the attribute text and throws a conversion exception when it is not a
			// number.
			this.id = config.getLong("[@id]");
		}
		if (config.containsKey("Formula")) {
			this.formulaStr = config.getString("Formula");
		}
		if (config.containsKey("FormulaXml")) {
			this.formulaXml = config.getString("FormulaXml");
		}
	}

	@Override
	public void loadFromXML(String xmlStr) throws Exception {

	}

	@Override
	public String toXMLString() {
		StringBuilder xmlSb = new StringBuilder();
		xmlSb.append("<SystemCondition");
		if (null != this.id) {
			xmlSb.append(" id=\"" + this.id + "\"");
		}
		xmlSb.append(">");
		if (null != this.formulaStr) {
			xmlSb.append("<Formula>");
			// CDATA lets the formula keep characters such as < and & without escaping.
			xmlSb.append("<![CDATA[" + this.formulaStr + "]]>");
			xmlSb.append("</Formula>");
		}
		if (null != this.formulaXml) {
			xmlSb.append("<FormulaXml>");
			xmlSb.append("<![CDATA[" + this.formulaXml + "]]>");
			xmlSb.append("</FormulaXml>");
		}
		xmlSb.append("</SystemCondition>");
		// Unlike the other toXMLString methods in this package, the result is not stored in
		// xmlStr.
		return xmlSb.toString();
	}

	/**
	 * Returns true when no id has been set, whatever the formula fields hold.
	 */
	public boolean checkNull() {
		return this.id == null;
	}
}
