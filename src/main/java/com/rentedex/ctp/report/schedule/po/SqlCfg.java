/*
 * Holds one SQL statement with an optional name and dialect. It reads them from a configuration
 * node and writes them back as a Sql element whose query sits in a CDATA section.
 */
package com.rentedex.ctp.report.schedule.po;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.report.design.po.XMLCfg;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**
 * 配置文件中sql对象。主要封装数据库编码和sql语句字段。
 */
public class SqlCfg extends XMLNode implements XMLCfg {

    protected String dialect;
    
    protected String query;

    @Override
    public void loadFromXML(Element element) throws Exception {
        
    }

    @Override
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
        if (config.containsKey("[@dialect]")) {
            this.dialect = config.getString("[@dialect]");
        }
        if (config.containsKey("[@name]")) {
            this.name = config.getString("[@name]");
        }
        // A query attribute takes precedence, and the query child element is read only when that
        // attribute is absent. toXMLString always writes the child form.
        if (config.containsKey("[@query]")) {
            this.query = config.getString("[@query]");
        } else if (config.containsKey("query")) {
            this.query = config.getString("query");
        }
    }

    @Override
    public void loadFromXML(String xmlStr) throws Exception {
        
    }

    @Override
    public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        // A null name or dialect leaves that attribute out entirely instead of writing the text
        // "null".
        sb.append("<Sql" + (this.name == null ? "" : " name=\"" + this.name + "\"")
            + (this.dialect == null ? "" : "  dialect=\"" + this.dialect + "\"") + " >");
        // CDATA lets <, > and & in SQL appear unescaped. The query is wrapped with a space and
        // newline on each side, so the stored text carries that extra whitespace.
        sb.append("<query><![CDATA[ \n" + query + "\n ]]></query>");
        sb.append("</Sql>");
        xmlStr = sb.toString();
        return xmlStr;
    }
    
    public String getDialect() {
        return dialect;
    }

    public void setDialect(String dialect) {
        this.dialect = dialect;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

}
