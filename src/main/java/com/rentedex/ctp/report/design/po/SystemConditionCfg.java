/*
 * Holds a system dimension condition: a numeric id from the id attribute and two formula texts
 * from the Formula and FormulaXml child elements. toXMLString emits only the parts that are set
 * and wraps each formula in a CDATA section. checkNull treats a condition as empty purely by its
 * missing id.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**
 * 系统维度条件
 * @Description: 系统维度条件
 */
public class SystemConditionCfg extends XMLNode implements XMLCfg {

    private static final long serialVersionUID = -4755641012167547619L;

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
	protected String formulaStr;
    protected String formulaXml;
	protected Long id;

    @Override
    public void loadFromXML(Element e) throws Exception {}
    
    @Override
    public void loadFromXML(HierarchicalConfiguration sub) throws Exception {
    	if(sub.containsKey("[@id]")){
    		this.id = sub.getLong("[@id]");
    	}
    	// Formula and FormulaXml are child element texts, not attributes; an absent one leaves its
    	// field null, which later drops that element from the output.
    	if(sub.containsKey("Formula")){
    		this.formulaStr = sub.getString("Formula");
    	}
    	if(sub.containsKey("FormulaXml")){
    		this.formulaXml = sub.getString("FormulaXml");
    	}
    }

    /**
     * 不支持的方法
     */
    @Override
    public void loadFromXML(String xmlStr) throws Exception {}

	@Override
	public String toXMLString() {
		StringBuilder xmlSb = new StringBuilder();
		xmlSb.append("<SystemCondition");
		if(id != null){
			xmlSb.append(" id=\"" + id + "\"");
		}
		xmlSb.append(">");
		if(formulaStr != null){
			xmlSb.append("<Formula>");
			// Any ]]> inside the formula would end the CDATA early, so it is split across two
			// sections: a]]>b is written as <![CDATA[a]]]]><![CDATA[>b]]>, which parses back to
			// a]]>b.
			xmlSb.append("<![CDATA[" + formulaStr.replace("]]>", "]]]]><![CDATA[>") + "]]>");
			xmlSb.append("</Formula>");
		}
		if(formulaXml != null){
			xmlSb.append("<FormulaXml>");
			xmlSb.append("<![CDATA[" + formulaXml + "]]>");
			xmlSb.append("</FormulaXml>");
		}
		xmlSb.append("</SystemCondition>");
		return xmlSb.toString();
	}
	
	public boolean checkNull() {
		// Only the id is checked; a condition that has formulas but no id still counts as empty.
		if(id == null){
			return true;
		}
		return false;
	}




}
