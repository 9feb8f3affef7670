/*
 * Holds a value and its display title for a Value element, read from the value and title
 * attributes and written back as a self-closing element.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.lang.StringEscapeUtils;
import org.dom4j.Element;

public class ValueCfg extends XMLNode implements XMLCfg {
	private static final long serialVersionUID = -7949305753264056641L;

	/**
     * 值
     */
    protected String value = "";
    
    /**
     * 名称
     */
    protected String title = "";

	@Override
	public void loadFromXML(Element element) throws Exception {
		
	}

	@Override
	public void loadFromXML(HierarchicalConfiguration config) throws Exception {
		// An absent attribute leaves the current text, which is an empty string on a fresh
		// instance.
		if (config.containsKey("[@value]")) {
            value = config.getString("[@value]");
        }
		if (config.containsKey("[@title]")) {
            title = config.getString("[@title]");
        }
	}

	@Override
	public void loadFromXML(String xmlStr) throws Exception {
		
	}

	@Override
	public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        // escapeXml turns quotes, ampersands and angle brackets into entities, so neither text can
        // end its attribute early; the result is also kept in the inherited xmlStr field.
        sb.append("<Value value=\"" + StringEscapeUtils.escapeXml(value) + "\" title=\"" + StringEscapeUtils.escapeXml(title) + "\" />");
        xmlStr = sb.toString();
		return xmlStr;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
