/*
 * Base for report-design objects read from XML: subclasses parse their own attributes in loadXML
 * and may call loadXML4Property to collect extra settings into the per-instance properties field,
 * which toXML4Property writes back out. Only the HierarchicalConfiguration overload of
 * loadXML4Property does anything; the Element and String overloads are empty.
 */
package com.rentedex.ctp.reportengine.design.bo;

import com.rentedex.ctp.reportengine.utils.XMLUtil;

import java.io.Serializable;
import java.util.Properties;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**
 * 定义所有和xml相关的b0，都需要集成该接口 业务相关的功能都在子类中扩展
 * 
 */
public abstract class BaseXMLBO implements Serializable , Cloneable {

	private static final long serialVersionUID = -8546658472029757828L;

	protected Properties properties = new Properties();

	public abstract void loadXML(Element element);

	public abstract void loadXML(HierarchicalConfiguration hierarchicalConfiguration);

	public abstract void loadXML(String xml);

	protected abstract String toXML() throws Exception;

	public void loadXML4Property(Element element) {
	}

	public void loadXML4Property(HierarchicalConfiguration config) {

		XMLUtil.loadXML4Property(config, properties);

	}

	public void loadXML4Property(String xml) {

	}

	protected String toXML4Property() {

		return XMLUtil.toXML(properties);
	}

	/**
	 * Escapes the subclass's XML, then pretty-prints it only when format is true; a null format
	 * throws on unboxing.
	 */
	public String toXML(Boolean format) throws Exception {
		String xml = toXML();
		xml = XMLUtil.escapeXml(xml);
		if (format) {
			xml = XMLUtil.formatXml(xml);
		}
		return xml;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

}
