/*
 * Carries the three identifiers of a drill-down target. It reads them from the viewId, displayId
 * and formId attributes of a configuration node and writes them back as one self-closing
 * ShowDetail element, with getters and setters exposing the fields directly.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**
 * [ShowDetailCfg 联查配置]
 */
public class ShowDetailCfg extends XMLNode implements XMLCfg {

	private static final long serialVersionUID = -2755639203419528219L;

	protected String viewId = "";
	protected String displayId = "";
	protected String formId = "";

	@Override
	public void loadFromXML(Element element) throws Exception {

	}

	/**
	 * 从xml节点中加载本对象
	 */
	@Override
	public void loadFromXML(HierarchicalConfiguration config) throws Exception {
		// Each attribute is optional; a missing one keeps the empty-string default or whatever
		// value was set before.
		if (config.containsKey("[@viewId]")) {
			this.viewId = config.getString("[@viewId]");
		}
		if (config.containsKey("[@displayId]")) {
			this.displayId = config.getString("[@displayId]");
		}
		if (config.containsKey("[@formId]")) {
			this.formId = config.getString("[@formId]");
		}
	}

	@Override
	public void loadFromXML(String xmlStr) throws Exception {

	}

	@Override
	public String toXMLString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<ShowDetail formId=\"" + this.formId + "\" viewId=\"" + this.viewId + "\" displayId=\"" + this.displayId + "\" />");
		// The built text is also kept in the inherited xmlStr field before being returned.
		this.xmlStr = sb.toString();
		return this.xmlStr;
	}

	public String getViewId() {
		return this.viewId;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public String getDisplayId() {
		return this.displayId;
	}

	public void setDisplayId(String displayId) {
		this.displayId = displayId;
	}

	public String getFormId() {
		return this.formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

}
