/*
 * Parses a Schedule XML string into top-level Property pairs, a QuartzConf block, tables of SQL
 * statements and a flat SQL list. It serialises them back in that same order. Parsing hands each
 * child node to QuartzCfg, TableCfg or SqlCfg, each of which fills itself from a
 * HierarchicalConfiguration. Serialising concatenates each child's toXMLString output inside
 * TableList and SqlList wrappers. The string loader adds to the existing map and lists without
 * clearing them, so loading twice into one object collects entries from both loads.
 */
package com.rentedex.ctp.report.schedule.po;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.report.design.po.XMLCfg;
import com.rentedex.ctp.util.Strings;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.dom4j.Element;

/**
 * 调度配置对象。
 * 对象与xml配置文件中的Schedule标签下的各个子标签对应。子节点对象各自有自己的xml标签。
 * 对象实现了xml的读取和写入。
 * 
 */
public class ScheduleCfg extends XMLNode implements XMLCfg {
    
	private static final long serialVersionUID = 1L;
	
	/**
     * Quartz quartz调度的标签
     */
    protected QuartzCfg quartzCfg = new QuartzCfg();

    /**
     * SqlList 子标签为Sql，用来封装一个sql查询的结构。
     */
    protected List<SqlCfg> sqlCfgList = new ArrayList<SqlCfg>();
    
    /**
     *
     * TableList子标签下Table是以一个表为单位的sql封装。
     */
    protected List<TableCfg> tableCfgList = new ArrayList<TableCfg>();
    
    
    @Override
    public void loadFromXML(Element element) throws Exception {
        
    }

    @Override
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
        
    }
    
    /**
     * xml文件的解析。根据标签名来解析xml的每个节点，并将子节点对待为一个对象。
     */
    @Override
    public void loadFromXML(String xmlStr) throws Exception {
        // The configuration root is the Schedule element itself, so keys such as Property and
        // TableList.Table are paths below it.
        XMLConfiguration config = new XMLConfiguration();
        //关闭分割符（会将值中的，分开成数组）
        config.setListDelimiter ( (char ) 0);
        // The string is encoded as UTF-8 bytes so that non-ASCII text such as Chinese titles
        // survives the trip through the stream.
        InputStream in = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
        config.load(in);
        //Property标签
       @SuppressWarnings("unchecked")
        List<HierarchicalConfiguration> pts = config.configurationsAt("Property");
        for (HierarchicalConfiguration sub : pts) {
            this.properties.put(sub.getString("[@key]"), sub.getString("[@value]"));
        }
        //QuartzConf 
        if (!config.configurationsAt("QuartzConf").isEmpty()) {
            //获取QuartzConf标签下的属性。
            this.quartzCfg.loadFromXML(config.configurationAt("QuartzConf"));
        }
        //TableList标签下Table
        if (!config.configurationsAt("TableList").isEmpty()) {
           @SuppressWarnings("unchecked")
           List<HierarchicalConfiguration> tables = config.configurationsAt("TableList.Table");
           for (HierarchicalConfiguration sub : tables) {
               TableCfg tableCfg = new TableCfg();
               tableCfg.loadFromXML(sub);
               this.tableCfgList.add(tableCfg);
           }
        }
        //SqlList节点下Sql标签。
        if (!config.configurationsAt("SqlList").isEmpty()) {
           @SuppressWarnings("unchecked")
           List<HierarchicalConfiguration> sqls = config.configurationsAt("SqlList.Sql");
           for (HierarchicalConfiguration sub : sqls) {
               // Each Sql node is parsed into a new SqlCfg. Order in the list follows document
               // order.
               SqlCfg sqlCfg = new SqlCfg();
               sqlCfg.loadFromXML(sub);
               this.sqlCfgList.add(sqlCfg);
           }
        }
    }
    
    @Override
    public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Schedule>");

        // Keys and values go through escapeXml, so quotes and angle brackets in them cannot break
        // the attribute markup.
        for (Map.Entry entry : properties.entrySet()) {
            sb.append("<Property key=\"" + escapeXml(entry.getKey()) + "\" value=\""
                + escapeXml(entry.getValue()) + "\" />");
        }
        //Quartz标签下所有配置
        sb.append(quartzCfg.toXMLString());
        //表定义list
        sb.append("<TableList>");
        for (TableCfg tableCfg : this.tableCfgList) {
            sb.append(tableCfg.toXMLString());
        }
        sb.append("</TableList>");
        //Sql list
        sb.append("<SqlList>");
        for (SqlCfg sqlCfg : this.sqlCfgList) {
            sb.append(sqlCfg.toXMLString());
        }
        sb.append("</SqlList>");
        sb.append("</Schedule>");
        // The result is also cached in the inherited xmlStr field.
        xmlStr = sb.toString();
        return xmlStr;
    }

    private static String escapeXml(Object value) {
        // String.valueOf turns a null key or value into the text "null" before escaping.
        return Strings.toXmlStr(String.valueOf(value));
    }
    
    public QuartzCfg getQuartzCfg() {
        return quartzCfg;
    }

    public void setQuartzCfg(QuartzCfg quartzCfg) {
        this.quartzCfg = quartzCfg;
    }

    public List<SqlCfg> getSqlCfgList() {
        return sqlCfgList;
    }

    /**
     * The setter stores the caller's list itself, so a later load appends to that same list.
     */
    public void setSqlCfgList(List<SqlCfg> sqlCfgList) {
        this.sqlCfgList = sqlCfgList;
    }

    public List<TableCfg> getTableCfgList() {
        return tableCfgList;
    }

    public void setTableCfgList(List<TableCfg> tableCfgList) {
        this.tableCfgList = tableCfgList;
    }

}
