/*
 * Holds one summary column definition: title, calculation type, format type and formula
 * attributes, plus free-form name/value pairs taken from Property children into the inherited
 * properties map. toXMLString writes all four attributes and each property back into a SumColumn
 * element. Every value passes through escapeAttr so that quotes, ampersands and angle brackets in
 * formulas stay valid XML.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

public class SumColumnCfg extends XMLNode implements XMLCfg{

	private static final long serialVersionUID = -4831093730931444728L;
	
	protected String title = "";
	protected String calcType = "";
	protected String formatType = "";
	protected String formula = "";

	
	@Override
	public void loadFromXML(Element e) throws Exception {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void loadFromXML(HierarchicalConfiguration sub) throws Exception {
		if(sub.containsKey("[@title]")){
			this.title = sub.getString("[@title]");
		}
		if(sub.containsKey("[@calcType]")){
			this.calcType = sub.getString("[@calcType]");
		}
		if(sub.containsKey("[@formatType]")){
			this.formatType = sub.getString("[@formatType]");
		}
		if(sub.containsKey("[@formula]")){
			this.formula = sub.getString("[@formula]");
		}
		
		List<HierarchicalConfiguration> properties = sub.configurationsAt("Property");
		for (HierarchicalConfiguration prop : properties) {
			// A Property is kept only when it has both a name and a value; a repeated name
			// overwrites the earlier value.
			if(prop.containsKey("[@name]") && prop.containsKey("[@value]")){
				this.properties.put(prop.getString("[@name]"), prop.getString("[@value]"));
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
		sb.append(" title=\"" + escapeAttr(title) + "\"");
		sb.append(" calcType=\"" + escapeAttr(calcType) + "\"");
		sb.append(" formatType=\"" + escapeAttr(formatType) + "\"");
		sb.append(" formula=\"" + escapeAttr(formula) + "\"");
		sb.append(">");
		// The properties map is inherited, so it is null-checked before iterating.
		if(properties != null){
			for (Map.Entry<Object, Object> entry : properties.entrySet()) {
				sb.append("<Property name=\"" + escapeAttr(entry.getKey()) + "\" value=\"" + escapeAttr(entry.getValue()) + "\"/>");
			}
		}

		sb.append("</SumColumn>");
		xmlStr = sb.toString();

		return xmlStr;
	}

	private static String escapeAttr(Object value) {
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again: a<b&"c becomes a&lt;b&amp;&quot;c. A null value becomes the text null via
		// String.valueOf.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String getCalcType() {
		return calcType;
	}


	public void setCalcType(String calcType) {
		this.calcType = calcType;
	}


	public String getFormatType() {
		return formatType;
	}


	public void setFormatType(String formatType) {
		this.formatType = formatType;
	}


	public String getFormula() {
		return formula;
	}


	public void setFormula(String formula) {
		this.formula = formula;
	}
	

	
}
