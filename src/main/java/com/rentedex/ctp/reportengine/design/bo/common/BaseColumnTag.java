/*
 * A column reference shared by different templates, built by ExcelTag for each Column element:
 * loadXML reads identify, sourceKey and display, each defaulting to "" when absent, then hands the
 * same node to loadXML4Property so further attributes land in the inherited properties.
 */
package com.rentedex.ctp.reportengine.design.bo.common;

import com.rentedex.ctp.reportengine.design.bo.BaseXMLBO;
import com.rentedex.ctp.reportengine.utils.XMLUtil;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**
 * 抽离出待应用于不同地方的模板标签
 * 
 */
public class BaseColumnTag extends BaseXMLBO {

	private static final long serialVersionUID = -8075650824501146444L;
	protected String identify = "";
	protected String sourceKey = "";
	protected String display = "";

	@Override
	public void loadXML(Element element) {

	}

	@Override
	public void loadXML(HierarchicalConfiguration config) {
		setIdentify(XMLUtil.getAttrValue(config, "identify", ""));
		setSourceKey(XMLUtil.getAttrValue(config, "sourceKey", ""));
		setDisplay(XMLUtil.getAttrValue(config, "display", ""));
		// Called last so the named attributes are read first; the Element and String overloads
		// stay no-ops, so only HierarchicalConfiguration input fills this object.
		loadXML4Property(config);

	}

	@Override
	public void loadXML(String xml) {

	}

	@Override
	protected String toXML() throws Exception {
		return null;
	}

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public String getSourceKey() {
		return sourceKey;
	}

	public void setSourceKey(String sourceKey) {
		this.sourceKey = sourceKey;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

}
