/*
 * Holds a drill-through fixed value with its display title and converts it to and from a
 * self-closing Value element with value and title attributes.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.lang.StringEscapeUtils;
import org.dom4j.Element;

/**
 * 穿透钻取-值配置
 */
public class ValueCfg extends XMLNode implements XMLCfg{

    private static final long serialVersionUID = -7949305753264056641L;

    protected String value;
    protected String title;

    /**
     * Both fields start as empty strings, so an instance that is never loaded, or one loaded from
     * a Value element without attributes, is written as value="" title="".
     */
    public ValueCfg() {
        this.value = "";
        this.title = "";
    }

    public void loadFromXML(Element element) throws Exception {
    }

    @Override
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
        // An absent attribute keeps the current field, which is the empty string for a new
        // instance.
        if(config.containsKey("[@value]"))
            this.value = config.getString("[@value]");
        if(config.containsKey("[@title]"))
            this.title = config.getString("[@title]");
    }

    public void loadFromXML(String xmlStr) throws Exception {
    }

    @Override
    public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        // Both attributes are escaped with StringEscapeUtils.escapeXml, so a value of A&B becomes
        // A&amp;B.
        sb.append(new StringBuilder("<Value value=\"").append(StringEscapeUtils.escapeXml(this.value)).append("\" title=\"").append(StringEscapeUtils.escapeXml(this.title)).append("\" />").toString());
        xmlStr = sb.toString();
        return xmlStr;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
