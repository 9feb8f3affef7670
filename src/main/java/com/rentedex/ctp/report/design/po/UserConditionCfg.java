/*
 * Describes one user-entered query condition: parameter name, title, type and value attributes,
 * plus an input configuration and a value configuration taken from the Input and Value children.
 * loadFromXML copies the attributes that are present and hands each child node to the matching
 * nested object. toXMLString escapes the four attributes, always writes the input part, and writes
 * the value part only when it holds a value.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

public class UserConditionCfg extends XMLNode implements XMLCfg {

	private static final long serialVersionUID = -8377642100846340539L;

	/**
	 * These four fields start as null; StringEscapeUtils.escapeXml returns null for null, so an
	 * unset field is written as the text null.
	 */
	protected String paramName;
	protected String title;
	protected String type;
	protected String value;
	protected InputCfg inputCfg = new InputCfg();
	protected ValueCfg valueCfg = new ValueCfg();

	@Override
	public void loadFromXML(Element element) throws Exception {

	}

	/**
	 * 从xml节点中加载本对象
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void loadFromXML(HierarchicalConfiguration config) throws Exception {
		if (config.containsKey("[@paramName]")) {
			this.paramName = config.getString("[@paramName]");
		}
		if (config.containsKey("[@title]")) {
			this.title = config.getString("[@title]");
		}
		if (config.containsKey("[@type]")) {
			this.type = config.getString("[@type]");
		}
		if (config.containsKey("[@value]")) {
			this.value = config.getString("[@value]");
		}

		// The list only tests whether an Input child exists. configurationAt throws when its key
		// selects no node or more than one, so this check keeps a condition without an Input child
		// from failing.
		List<HierarchicalConfiguration> inputs = config.configurationsAt("Input");
		if (!CollectionUtils.isEmpty(inputs)) {
			this.inputCfg.loadFromXML(config.configurationAt("Input"));
		}
		// The same presence guard applies to the Value child.
		List<HierarchicalConfiguration> values = config.configurationsAt("Value");
		if (!CollectionUtils.isEmpty(values)) {
			this.valueCfg.loadFromXML(config.configurationAt("Value"));
		}
	}

	@Override
	public void loadFromXML(String xmlStr) throws Exception {

	}

	@Override
	public String toXMLString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<UserCondition paramName=\"" + StringEscapeUtils.escapeXml(this.getParamName()) + "\" title=\""
				+ StringEscapeUtils.escapeXml(this.getTitle()) + "\" type=\"" + StringEscapeUtils.escapeXml(this.getType())
				+ "\" value=\"" + StringEscapeUtils.escapeXml(this.getValue()) + "\" >");
		sb.append(this.inputCfg.toXMLString());
		// StringUtils.isEmpty also covers null, so a value configuration with no value is left out
		// entirely.
		if (!StringUtils.isEmpty(this.valueCfg.getValue())) {
			sb.append(this.valueCfg.toXMLString());
		}
		sb.append("</UserCondition>");
		this.xmlStr = sb.toString();
		return this.xmlStr;
	}

	public String getParamName() {
		return this.paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public InputCfg getInputCfg() {
		return this.inputCfg;
	}

	public void setInputCfg(InputCfg inputCfg) {
		this.inputCfg = inputCfg;
	}

	public ValueCfg getValueCfg() {
		return this.valueCfg;
	}

	public void setValueCfg(ValueCfg valueCfg) {
		this.valueCfg = valueCfg;
	}

}
