/*
 * Groups SQL statements under one named table. It reads the name attribute and each Sql child of a
 * configuration node into SqlCfg objects, then writes them back inside a Table element in list
 * order.
 */
package com.rentedex.ctp.report.schedule.po;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.report.design.po.XMLCfg;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**
 * xml配置文件中TableList是Table对象的集合。subtable本处理类。实现了XMLCfg接口，表示可以通过xml配置文件对对象进行加载和写入。
 * Table对象是多个Sql对象的集合，存放于sqlCfgList列表中。
 */
public class TableCfg extends XMLNode implements XMLCfg {

    protected List<SqlCfg> sqlCfgList = new ArrayList<SqlCfg>();

    @Override
    public void loadFromXML(Element element) throws Exception {

    }

    @Override
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
        // The name is read without a presence check, so a Table without a name attribute gets null
        // here, and toXMLString later writes name="null".
        this.name = config.getString("[@name]");
        @SuppressWarnings("unchecked")
        List<HierarchicalConfiguration> sqls = config.configurationsAt("Sql");
        // Each Sql child is parsed by SqlCfg and appended. Loading the same object again adds a
        // second copy of every statement.
        for (HierarchicalConfiguration sub : sqls) {
            SqlCfg sqlCfg = new SqlCfg();
            sqlCfg.loadFromXML(sub);
            this.sqlCfgList.add(sqlCfg);
        }
    }

    @Override
    public void loadFromXML(String xmlStr) throws Exception {
        
    }

    @Override
    public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Table name=\"" + this.name + "\">");
      //Sql list
        for (SqlCfg sqlCfg : this.sqlCfgList) {
            sb.append(sqlCfg.toXMLString());
        }
        sb.append("</Table>");
        // The markup is also cached in the inherited xmlStr field.
        xmlStr = sb.toString();
        return xmlStr;
    }

    public List<SqlCfg> getSqlCfgList() {
        return sqlCfgList;
    }

    public void setSqlCfgList(List<SqlCfg> sqlCfgList) {
        this.sqlCfgList = sqlCfgList;
    }

}
