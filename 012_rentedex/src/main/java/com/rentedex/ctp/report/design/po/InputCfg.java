/*
 * Holds the attributes of an Input element as plain strings and copies them in and out without
 * type conversion. loadFromXML sets each field only when its attribute exists, leaving the other
 * fields as they were, which is null on a new object. toXMLString writes all six fields as
 * attributes of one self-closing Input element, in a fixed order.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**.
 * <p>
 * 输入配置
 * </P>
 */
public class InputCfg extends XMLNode implements XMLCfg {

	private static final long serialVersionUID = 9039957080138138201L;
	
	//____________________input__________________
	protected String type;
	
	protected String className;
	
	protected String enumId;
	
	protected String enumLevel;
	
	protected String finalChecked;
	
	protected String hasMoreLevel;


	@Override
	public void loadFromXML(Element ele) throws Exception {

	}

	@Override
	public void loadFromXML(HierarchicalConfiguration config) throws Exception {
		// Each attribute is checked with containsKey first so that a reload from a partial element
		// keeps earlier values rather than replacing them with null.
		if(config.containsKey("[@type]")){
            this.type = config.getString("[@type]");
        }
		if(config.containsKey("[@className]")){
            this.className = config.getString("[@className]");
        }
		if(config.containsKey("[@enumId]")){
            this.enumId = config.getString("[@enumId]");
        }
		if(config.containsKey("[@enumLevel]")){
            this.enumLevel = config.getString("[@enumLevel]");
        }
		if(config.containsKey("[@finalChecked]")){
            this.finalChecked = config.getString("[@finalChecked]");
        }
		if(config.containsKey("[@hasMoreLevel]")){
            this.hasMoreLevel = config.getString("[@hasMoreLevel]");
        }
	}

	@Override
	public void loadFromXML(String xmlStr) throws Exception {

	}

	@Override
	public String toXMLString() {
		StringBuilder sb = new StringBuilder();
		// Attribute order is type, className, enumId, enumLevel, finalChecked, hasMoreLevel.
		// Values are concatenated exactly as they are held, and the two flag-like fields stay text
		// rather than booleans.
		sb.append("<Input type=\"" + type + "\" className=\"" + className + "\" enumId=\"" + enumId
						+ "\" enumLevel=\"" + enumLevel + "\" finalChecked=\"" + finalChecked + "\" hasMoreLevel=\""
						+ hasMoreLevel + "\" />");
		// Also kept in the inherited xmlStr field.
		xmlStr = sb.toString();
		return xmlStr;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getEnumId() {
		return enumId;
	}

	public void setEnumId(String enumId) {
		this.enumId = enumId;
	}

	public String getEnumLevel() {
		return enumLevel;
	}

	public void setEnumLevel(String enumLevel) {
		this.enumLevel = enumLevel;
	}

	public String getFinalChecked() {
		return finalChecked;
	}

	public void setFinalChecked(String finalChecked) {
		this.finalChecked = finalChecked;
	}

	public String getHasMoreLevel() {
		return hasMoreLevel;
	}

	public void setHasMoreLevel(String hasMoreLevel) {
		this.hasMoreLevel = hasMoreLevel;
	}

}
