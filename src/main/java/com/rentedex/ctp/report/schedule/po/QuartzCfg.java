/*
 * Reads key/value pairs from the Property children of a QuartzConf node into the inherited
 * properties map. The Element and String loaders do nothing, and toXMLString returns null.
 */
package com.rentedex.ctp.report.schedule.po;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.report.design.po.XMLCfg;

import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**
 * 配置文件中QuartzConf标签的quartz对象。
 */
public class QuartzCfg extends XMLNode implements XMLCfg {

    @Override
    public void loadFromXML(Element element) throws Exception {
        
    }

    @Override
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
        @SuppressWarnings("unchecked")
        List<HierarchicalConfiguration> pts = config.configurationsAt("Property");
        for (HierarchicalConfiguration sub : pts) {
            // A Property without a key or value attribute stores null for that part. When a key
            // repeats, the later entry replaces the earlier one.
            this.properties.put(sub.getString("[@key]"), sub.getString("[@value]"));
        }
    }

    @Override
    public void loadFromXML(String xmlStr) throws Exception {
        
    }

    @Override
    public String toXMLString() {
        return null;
    }
    
}
