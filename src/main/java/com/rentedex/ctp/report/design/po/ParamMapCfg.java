/*
 * Maps the title and var attributes of a ParamMap element onto two string fields and writes them
 * back as a self-closing ParamMap element.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**
 * <ParamMap title="参数集合名称" var="参数句柄"/>
 */
public class ParamMapCfg extends XMLNode implements XMLCfg{
    private static final long serialVersionUID = -6241493722329334145L;
    
    /**
     * Both fields default to the empty string, so an element missing either attribute writes it
     * back as an empty value rather than null.
     */
    protected String title = "";
    
    protected String var = "";
    
    public ParamMapCfg(){
    }
    
    /* (non-Javadoc)
     * @see com.rentedex.ctp.report.design.po.XMLCfg#loadFromXML(org.dom4j.Element)
     */
    @Override
    public void loadFromXML(Element element) throws Exception {
        
    }

    /* (non-Javadoc)
     * @see com.rentedex.ctp.report.design.po.XMLCfg#loadFromXML(org.apache.commons.configuration.HierarchicalConfiguration)
     */
    @Override
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
        // The containsKey checks leave a field untouched when its attribute is absent, keeping any
        // value set earlier through a setter.
        if(config.containsKey("[@title]")){
            title = config.getString("[@title]");
        }
        if(config.containsKey("[@var]")){
            var = config.getString("[@var]");
        }
    }

    /* (non-Javadoc)
     * @see com.rentedex.ctp.report.design.po.XMLCfg#loadFromXML(java.lang.String)
     */
    @Override
    public void loadFromXML(String xmlStr) throws Exception {
    }

    /* (non-Javadoc)
     * @see com.rentedex.ctp.report.design.po.XMLCfg#toXMLString()
     */
    @Override
    public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        
        // Values are inserted as they are, with title always before var; for example, title a and
        // var b give <ParamMap title="a" var="b"/>.
        sb.append("<ParamMap title=\"" + title + "\"" +
                " var=\"" + var + "\"/>");
        
        // Caches the result in the inherited xmlStr field.
        xmlStr = sb.toString();
        return xmlStr;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the var
     */
    public String getVar() {
        return var;
    }

    /**
     * @param var the var to set
     */
    public void setVar(String var) {
        this.var = var;
    }
    
    
}
