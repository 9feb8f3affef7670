/*
 * Holds a user-entered condition identified by an id, with a formula kept both as text and as XML.
 * loadFromXML reads the id attribute and the texts of the Formula and FormulaXml children.
 * toXMLString writes them back as a UserInputCondition element, with each formula in a CDATA
 * section. checkNull tells callers whether the condition is unset.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**
 * 用户可输入条件配置
 */
public class UserInputConditionCfg extends XMLNode implements XMLCfg{

    private static final long serialVersionUID = 2401317285994540952L;

    protected Long id;

    protected String formulaStr;

    protected String formulaXml;

    public UserInputConditionCfg() {
    }

    public Long getId() {
        return this.id;
    }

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

    public void loadFromXML(Element element) throws Exception {
    }

    @Override
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
        // getLong converts the attribute text and throws if it is not a number; absent keys leave
        // the fields unchanged.
        if(config.containsKey("[@id]"))
            this.id = config.getLong("[@id]");
        if(config.containsKey("Formula"))
            this.formulaStr = config.getString("Formula");
        if(config.containsKey("FormulaXml"))
            this.formulaXml = config.getString("FormulaXml");
    }

    public void loadFromXML(String xmlStr) throws Exception {
    }

    @Override
    public String toXMLString() {
        StringBuilder xmlSb = new StringBuilder();
        xmlSb.append("<UserInputCondition");
        // A null id leaves out the attribute and null formulas leave out their child elements, so
        // an empty instance writes <UserInputCondition></UserInputCondition>.
        if (this.id != null) {
            xmlSb.append(new StringBuilder(" id=\"").append(this.id).append("\"").toString());
        }

        xmlSb.append(">");
        if (this.formulaStr != null) {
            xmlSb.append("<Formula>");
            // Any ]]> inside the formula is split across two CDATA sections so it cannot end the
            // section early: a]]>b is written as <![CDATA[a]]]]><![CDATA[>b]]>, which parses back
            // to a]]>b.
            xmlSb.append(new StringBuilder("<![CDATA[").append(this.formulaStr.replace("]]>", "]]]]><![CDATA[>")).append("]]>").toString());
            xmlSb.append("</Formula>");
        }

        if (this.formulaXml != null) {
            xmlSb.append("<FormulaXml>");
            xmlSb.append(new StringBuilder("<![CDATA[").append(this.formulaXml).append("]]>").toString());
            xmlSb.append("</FormulaXml>");
        }

        xmlSb.append("</UserInputCondition>");
        return xmlSb.toString();
    }

    /**
     * Only the id decides the result, so a condition that has formulas but no id still counts as
     * null.
     */
    public boolean checkNull() {
        if (this.id == null) {
            return true;
        }
        return false;
    }
}
