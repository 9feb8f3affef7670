/*
 * Pairs a parameter title with a variable name. Both are read from the title and var attributes of
 * a configuration node and written back as a self-closing ParamMap element.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

public class ParamMapCfg extends XMLNode implements XMLCfg {

	private static final long serialVersionUID = -6241493722329334145L;

	protected String title = "";

	protected String var = "";


	@Override
	public void loadFromXML(Element ele) throws Exception {

	}

	@Override
	public void loadFromXML(HierarchicalConfiguration config) throws Exception {
	    // Absent attributes keep the empty-string defaults, so after loading into a new object
	    // each field holds either the attribute text or an empty string.
	    if(config.containsKey("[@title]")){
            this.title = config.getString("[@title]");
        }
	    if(config.containsKey("[@var]")){
            this.var = config.getString("[@var]");
        }
	}

	@Override
	public void loadFromXML(String xmlStr) throws Exception {

	}

	@Override
	public String toXMLString() {
		StringBuilder sb = new StringBuilder();
		// Also kept in the inherited xmlStr field.
		sb.append("<ParamMap title=\"" + title + "\" var=\"" + var + "\"/>");
		xmlStr = sb.toString();
		return xmlStr;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

}
