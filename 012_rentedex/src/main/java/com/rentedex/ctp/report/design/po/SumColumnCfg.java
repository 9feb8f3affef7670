/*
 * Describes one summary column: title, calculation type, format type and formula, plus free
 * name-value pairs stored in the inherited properties map. loadFromXML fills the four fields from
 * attributes and the map from Property children. toXMLString writes them back as a SumColumn
 * element with one Property child per map entry, escaping every attribute value through
 * escapeAttr.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

public class SumColumnCfg extends XMLNode implements XMLCfg {

	private static final long serialVersionUID = -4831093730931444728L;

	protected String title = "";
	protected String calcType = "";
	protected String formatType = "";
	protected String formula = "";

	@Override
	public void loadFromXML(Element element) throws Exception {

	}

	/**
	 * 从xml节点中加载本对象
	 */
	@Override
	public void loadFromXML(HierarchicalConfiguration config) throws Exception {
		// Attributes that are absent keep the empty-string defaults.
		if (config.containsKey("[@title]")) {
			this.title = config.getString("[@title]");
		}
		if (config.containsKey("[@calcType]")) {
			this.calcType = config.getString("[@calcType]");
		}
		if (config.containsKey("[@formatType]")) {
			this.formatType = config.getString("[@formatType]");
		}
		if (config.containsKey("[@formula]")) {
			this.formula = config.getString("[@formula]");
		}

		@SuppressWarnings("unchecked")
		List<HierarchicalConfiguration> properties = config.configurationsAt("Property");
		for (HierarchicalConfiguration sub : properties) {
			// A Property child that lacks either name or value is skipped rather than stored with
			// a missing half.
			if (sub.containsKey("[@name]") && sub.containsKey("[@value]")) {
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
		sb.append("<SumColumn ");
		sb.append(" title=\"").append(escapeAttr(this.title)).append("\"");
		sb.append(" calcType=\"").append(escapeAttr(this.calcType)).append("\"");
		sb.append(" formatType=\"").append(escapeAttr(this.formatType)).append("\"");
		sb.append(" formula=\"").append(escapeAttr(this.formula)).append("\"");
		sb.append(">");
		// The map is inherited rather than initialized here, so it is null-checked before
		// iteration.
		if (this.properties != null) {
			for (Map.Entry entry : this.properties.entrySet()) {
				sb.append("<Property name=\"" + escapeAttr(entry.getKey()) + "\" value=\"" + escapeAttr(entry.getValue()) + "\"/>");
			}
		}
		sb.append("</SumColumn>");
		this.xmlStr = sb.toString();
		return this.xmlStr;
	}

	/**
	 * String.valueOf turns a null value into the text null. The ampersand is replaced first so
	 * that the entities added by the later replacements are not escaped a second time; for example
	 * a<"b" becomes a&lt;&quot;b&quot;.
	 */
	private static String escapeAttr(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCalcType() {
		return this.calcType;
	}

	public void setCalcType(String calcType) {
		this.calcType = calcType;
	}

	public String getFormatType() {
		return this.formatType;
	}

	public void setFormatType(String formatType) {
		this.formatType = formatType;
	}

	public String getFormula() {
		return this.formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

}
