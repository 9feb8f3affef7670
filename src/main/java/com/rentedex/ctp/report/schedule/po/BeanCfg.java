/*
 * Holds a bean's name, class name and method name, taken from attributes of a configuration node,
 * and writes them back as one self-closing bean element. Only the HierarchicalConfiguration loader
 * does any work. The Element and String loaders have empty bodies.
 */
package com.rentedex.ctp.report.schedule.po;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.report.design.po.XMLCfg;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**
 * 配置文件中bean标签的bean对象。
 */
public class BeanCfg extends XMLNode implements XMLCfg {

    protected String className = "";//bean的类名

    protected String methodName = "";//bean的方法名称
    
    @Override
    public void loadFromXML(Element element) throws Exception {
        
    }

    @Override
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
        // Each attribute is copied only when it is present. An absent attribute leaves the current
        // value, which starts as the empty string for the class and method names.
        if (config.containsKey("[@className]")) {
            this.className = config.getString("[@className]");
        }
        
        if (config.containsKey("[@name]")) {
            this.name = config.getString("[@name]");
        }
        
        if(config.containsKey("[@methodName]")){
        	this.methodName = config.getString("[@methodName]");
        }
    }

    @Override
    public void loadFromXML(String xmlStr) throws Exception {
        
    }

    @Override
    public String toXMLString() {
        StringBuilder sb = new StringBuilder();

        sb.append("<bean name=\"" + this.name + "\" className=\""
            + this.className + "\" methodName=\""
            + this.methodName + "\"/>");

        // The markup is kept in the inherited xmlStr field as well as being returned.
        xmlStr = sb.toString();
        return xmlStr;
    }

    

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
    
}
