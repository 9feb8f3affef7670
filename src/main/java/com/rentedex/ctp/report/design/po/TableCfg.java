/*
 * Describes one table entry of a table list: a name, a code and a flag marking the master form
 * table. TableListCfg fills instances through the setters, and each one is serialized as a
 * self-closing Table element.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**
 * @Description: section->Table 节点
 */
public class TableCfg extends XMLNode implements XMLCfg {

	private static final long serialVersionUID = 4248119973373058292L;
	
	protected String code = "";
	/**
	 * Marks the master form table; TableListCfg.getMasterFormTableCfg returns the first table with
	 * this set.
	 */
	protected boolean isForm;
	protected String name = "";

	@Override
	public void loadFromXML(Element e) throws Exception {
	}

	@Override
	public void loadFromXML(HierarchicalConfiguration config) throws Exception {
	}

	/**
	 * 不支持的方法
	 */
	@Override
	public void loadFromXML(String xmlStr) throws Exception {
	}

	@Override
	public String toXMLString() {
		StringBuilder sb = new StringBuilder();
		// Name and code are inserted as they are, and isForm as the literal true or false.
		sb.append("<Table name=\"" + getName() + "\" code=\"" + getCode() + "\" isForm=\"" + isForm() + "\" />");
		xmlStr = sb.toString();
		return xmlStr;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isForm() {
		return isForm;
	}

	public void setForm(boolean isForm) {
		this.isForm = isForm;
	}

}
