/*
 * Maps the six attributes of an Input element onto string fields and back. loadFromXML copies each
 * attribute that is present, and toXMLString always emits all six in a fixed order. Together they
 * round-trip any attribute that has been set.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**
 * <Input type="" className="" enumId="" enumLevel="" finalChecked="" hasMoreLevel="" />
 */
public class InputCfg extends XMLNode implements XMLCfg {
    private static final long serialVersionUID = 9039957080138138201L;
    
    /**
     * Every field starts as null and keeps its previous value when loadFromXML finds no matching
     * attribute.
     */
    protected String type;
    
    protected String className;
    
    protected String enumId;
    
    protected String enumLevel;
    
    protected String finalChecked;
    
    protected String hasMoreLevel;
    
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
        // Each containsKey check stops an absent attribute from overwriting a value set earlier
        // through a setter.
        if(config.containsKey("[@type]")){
            type = config.getString("[@type]");
        }
        if(config.containsKey("[@className]")){
            className = config.getString("[@className]");
        }
        if(config.containsKey("[@enumId]")){
            enumId = config.getString("[@enumId]");
        }
        // enumLevel, finalChecked and hasMoreLevel are kept as raw strings with no number or
        // boolean conversion, so any text is accepted.
        if(config.containsKey("[@enumLevel]")){
            enumLevel = config.getString("[@enumLevel]");
        }
        if(config.containsKey("[@finalChecked]")){
            finalChecked = config.getString("[@finalChecked]");
        }
        if(config.containsKey("[@hasMoreLevel]")){
            hasMoreLevel = config.getString("[@hasMoreLevel]");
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
        
        // A field that was never loaded or set is written as the text null, because string
        // concatenation renders a null reference that way. Reloading that output gives the
        // four-letter string null, not a null field. For example, with only type set to text, the
        // output begins type="text" className="null".
        sb.append("<Input type=\"" + type + "\""+
                " className=\"" + className + "\""+
                " enumId=\"" + enumId + "\""+
                " enumLevel=\"" + enumLevel +"\""+
                " finalChecked=\"" + finalChecked +"\""+
                " hasMoreLevel=\"" + hasMoreLevel +"\""+
                " />");
        
        // Caches the built string in the inherited xmlStr field and returns it.
        xmlStr = sb.toString();
        return xmlStr;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the className
     */
    public String getClassName() {
        return className;
    }

    /**
     * @param className the className to set
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * @return the enumId
     */
    public String getEnumId() {
        return enumId;
    }

    /**
     * @param enumId the enumId to set
     */
    public void setEnumId(String enumId) {
        this.enumId = enumId;
    }

    /**
     * @return the enumLevel
     */
    public String getEnumLevel() {
        return enumLevel;
    }

    /**
     * @param enumLevel the enumLevel to set
     */
    public void setEnumLevel(String enumLevel) {
        this.enumLevel = enumLevel;
    }

    /**
     * @return the finalChecked
     */
    public String getFinalChecked() {
        return finalChecked;
    }

    /**
     * @param finalChecked the finalChecked to set
     */
    public void setFinalChecked(String finalChecked) {
        this.finalChecked = finalChecked;
    }

    /**
     * @return the hasMoreLevel
     */
    public String getHasMoreLevel() {
        return hasMoreLevel;
    }

    /**
     * @param hasMoreLevel the hasMoreLevel to set
     */
    public void setHasMoreLevel(String hasMoreLevel) {
        this.hasMoreLevel = hasMoreLevel;
    }

}
