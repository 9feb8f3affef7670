/*
 * Holds the three target identifiers of a drill-down (viewId, displayId, formId), read from
 * same-named attributes and written back as a single self-closing ShowDetail element.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

public class ShowDetailCfg extends XMLNode implements XMLCfg{

	private static final long serialVersionUID = -2755639203419528219L;

	/**
	 * Each id defaults to the empty string, so a missing attribute comes back out as an empty
	 * attribute value rather than being omitted.
	 */
	protected String viewId = "";
	protected String displayId = "";
	protected String formId = "";

	@Override
	public void loadFromXML(Element e) throws Exception {
	}
	
	@Override
	public void loadFromXML(HierarchicalConfiguration sub) throws Exception {
		if(sub.containsKey("[@viewId]")){
			this.viewId = sub.getString("[@viewId]");
		}
		if(sub.containsKey("[@displayId]")){
			this.displayId = sub.getString("[@displayId]");
		}
		if(sub.containsKey("[@formId]")){
			this.formId = sub.getString("[@formId]");
		}
	}
	
	@Override
	public void loadFromXML(String xmlStr) throws Exception {
	}

	@Override
	public String toXMLString() {
		StringBuilder sb = new StringBuilder();
		// Values are concatenated as they are; the attribute order in the output is formId,
		// viewId, displayId.
		sb.append("<ShowDetail formId=\"" + formId + "\" viewId=\"" + viewId + "\" displayId=\"" + displayId + "\" />");
		xmlStr = sb.toString();
		
		return xmlStr;
	}

	public String getViewId() {
		return viewId;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public String getDisplayId() {
		return displayId;
	}

	public void setDisplayId(String displayId) {
		this.displayId = displayId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}
	
}
