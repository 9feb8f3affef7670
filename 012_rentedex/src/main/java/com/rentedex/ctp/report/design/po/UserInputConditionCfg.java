/*
 * Holds one user input condition: an optional id, the raw formula text and its parsed XML form.
 * The configuration loader reads the id attribute and the Formula and FormulaXml child elements.
 * toXMLString writes the same three back and leaves out any that are null.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**
 * 数据层接受用户输入条件配置 
 *
 */
public class UserInputConditionCfg extends XMLNode implements XMLCfg {
    
    private static final long serialVersionUID = 2401317285994540952L;
    
    //ID
    protected Long            id;
    
    //原始的条件公式字符串
    protected String          formulaStr;
    
    //解析后的公式XML字符串
    protected String          formulaXml;
    
    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getFormulaStr() {
        return formulaStr;
    }

    public void setFormulaStr(String formulaStr) {
        this.formulaStr = formulaStr;
    }

    public String getFormulaXml() {
        return formulaXml;
    }

    public void setFormulaXml(String formulaXml) {
        this.formulaXml = formulaXml;
    }

    @Override
    public void loadFromXML(Element element) throws Exception {

    }

    @Override
    public void loadFromXML(HierarchicalConfiguration config)
                                                             throws Exception {
        // Each key is read only when present, so a missing one keeps the field's current value,
        // which is null on a fresh instance; a non-numeric id makes getLong throw.
        if (config.containsKey("[@id]")) {
            id = config.getLong("[@id]");
        }
        if (config.containsKey("Formula")) {
            formulaStr = config.getString("Formula");
        }
        if (config.containsKey("FormulaXml")) {
            formulaXml = config.getString("FormulaXml");
        }
    }

    @Override
    public void loadFromXML(String xmlStr) throws Exception {

    }

    @Override
    public String toXMLString() {
        StringBuilder xmlSb = new StringBuilder();
        xmlSb.append("<UserInputCondition");
        if (null != id) {
            // A Long prints only digits and a minus sign, so the id needs no escaping.
            xmlSb.append(" id=\"" + id + "\"");
        }
        xmlSb.append(">");
        if (null != formulaStr) {
            xmlSb.append("<Formula>");
            //用CDATA包起来，公式字符串可能含“>”，“<”符号
            xmlSb.append("<![CDATA[" + formulaStr + "]]>");
            xmlSb.append("</Formula>");
        }
        if (null != formulaXml) {
            xmlSb.append("<FormulaXml>");
            //同上。
            xmlSb.append("<![CDATA[" + formulaXml + "]]>");
            xmlSb.append("</FormulaXml>");
        }
        xmlSb.append("</UserInputCondition>");
        return xmlSb.toString();
    }
    

    /**
     * True only when id is null; the two formula fields do not affect the result.
     */
    public boolean checkNull() {
        return id == null ? true : false;
    }

}
