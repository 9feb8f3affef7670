/*
 * Holds one filter condition as an ordered mix of logical operators, columns and values. It is
 * read from a parsed configuration node and written back as a Filter element. loadFromXML walks
 * the root's children in document order and appends one entry for each child it recognises. Column
 * and value children are handed to ColumnCfg and ValueCfg through a configuration rooted at that
 * child. toXMLString replays objectList in the same order, so the list order is the order of the
 * condition. The sql field is only set and read through its accessors here.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.report.design.enums.LogicalOperatorEnum;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.tree.ConfigurationNode;
import org.dom4j.Element;

public class FilterCfg extends XMLNode implements XMLCfg{
    
    private static final long serialVersionUID = -4192659380203381138L;

    /**
     * 过滤条件配置信息
     * 元素可以为 LogicalOperatorEnum（逻辑操作符）、
     *           ColumnCfg（列）、ValueCfg（值）
     */
    protected List<Object> objectList = new ArrayList<Object>();
    
    /**
     * 过滤条件SQL
     */
    protected String sql;

    public List<Object> getObjectList() {
        return objectList;
    }

    public void setObjectList(List<Object> objectList) {
        this.objectList = objectList;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }



    @Override
    public void loadFromXML(Element ele) throws Exception {

    }

    @Override
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
        ConfigurationNode node = config.getRootNode();
        List<ConfigurationNode> children = node.getChildren();
        // Children with any other name are ignored, and names match case-insensitively. Each call
        // appends, so loading twice into one instance keeps the entries from the first load.
        for(ConfigurationNode child : children){
            if("Operator".equalsIgnoreCase(child.getName())){
                // Takes the first type attribute, so an Operator child without one fails on
                // get(0).
                ConfigurationNode attrNode = (ConfigurationNode)child.getAttributes("type").get(0);
                // valueOf is case-sensitive and throws IllegalArgumentException unless the
                // attribute text equals a constant name exactly.
                LogicalOperatorEnum logicalOperatorEnum = LogicalOperatorEnum.valueOf((String)attrNode.getValue());
                objectList.add(logicalOperatorEnum);
            }else if("ReportColumn".equalsIgnoreCase(child.getName())){
                ColumnCfg columnCfg = new ColumnCfg();
                // Making the child the root of a fresh configuration lets ColumnCfg read the
                // child's attributes with the same [@name] style keys it uses at top level.
                HierarchicalConfiguration configChild = new HierarchicalConfiguration();
                configChild.setRootNode(child);
                columnCfg.loadFromXML(configChild);
                objectList.add(columnCfg);
            }else if("Value".equalsIgnoreCase(child.getName())){
                ValueCfg valueCfg = new ValueCfg();
                HierarchicalConfiguration configChild = new HierarchicalConfiguration();
                configChild.setRootNode(child);
                valueCfg.loadFromXML(configChild);
                objectList.add(valueCfg);
            }
        }
    }

    @Override
    public void loadFromXML(String xmlStr) throws Exception {

    }

    @Override
    public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Filter>");
        for(Object obj : objectList){
            if(obj instanceof ColumnCfg){
                ColumnCfg columnCfg = (ColumnCfg) obj;
                sb.append(columnCfg.toXMLString());
            }else if(obj instanceof LogicalOperatorEnum){
                LogicalOperatorEnum logicalOperatorEnum = (LogicalOperatorEnum) obj;
                // Writes the enum's getValue() as type and getText() as description, each passed
                // through xmlEscape first.
                sb.append("<Operator " +
                		"type=\"" + xmlEscape(logicalOperatorEnum.getValue())+ "\" " +
                		"description=\"" + xmlEscape(logicalOperatorEnum.getText())+ "\" />");
            }else if(obj instanceof ValueCfg){
                ValueCfg valueCfg = (ValueCfg) obj;
                sb.append(valueCfg.toXMLString());
            }
        }
        sb.append("</Filter>");
        // Stores the result in the inherited xmlStr field as well as returning it.
        xmlStr = sb.toString();
        return xmlStr;
    }

}
