/*
 * Holds a report filter as an ordered mix of column references, values and logical operators, read
 * from the children of a Filter configuration node and written back as a Filter element.
 * loadFromXML walks the root node's children in document order and turns each Operator,
 * ReportColumn and Value child into a LogicalOperatorEnum, ColumnCfg or ValueCfg appended to
 * objectList. toXMLString replays that list in the same order. The list order is the filter
 * expression itself, so code that edits objectList must keep the sequence it wants written.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.report.design.enums.LogicalOperatorEnum;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.tree.ConfigurationNode;
import org.dom4j.Element;

@SuppressWarnings("unchecked")
public class FilterCfg extends XMLNode implements XMLCfg {
    private static final long serialVersionUID = -4192659380203381138L;
    
    /**
     * Holds LogicalOperatorEnum, ColumnCfg and ValueCfg entries; any other type stays in the list
     * but toXMLString skips it.
     */
    protected List<Object> objectList = new ArrayList<Object>();
    protected String sql;
    
    public FilterCfg(){
    }
    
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


    /* (non-Javadoc)
     * @see com.rentedex.ctp.report.design.po.XMLCfg#loadFromXML(org.dom4j.Element)
     */
    @Override
    public void loadFromXML(Element element) throws Exception {
        
    }

    /* (non-Javadoc)
     * @see com.rentedex.ctp.report.design.po.XMLCfg#loadFromXML(org.apache.commons.configuration.HierarchicalConfiguration)
     */
    @Override
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
        ConfigurationNode node = config.getRootNode();
        
        // Children are read straight from the node tree rather than by key, so mixed element kinds
        // keep their relative order. Unknown child names are ignored, and results append to
        // objectList, so loading twice keeps the earlier entries.
        List<ConfigurationNode> children = node.getChildren();
        
        for(ConfigurationNode child : children){
            if("Operator".equalsIgnoreCase(child.getName())){
                // Takes the first type attribute. An Operator with none makes get(0) throw, and
                // text that names no enum constant makes valueOf throw IllegalArgumentException.
                ConfigurationNode attrNode = child.getAttributes("type").get(0);
                LogicalOperatorEnum logicalOperatorEnum = LogicalOperatorEnum.valueOf((String)attrNode.getValue());
                objectList.add(logicalOperatorEnum);
            }
            else if("ReportColumn".equalsIgnoreCase(child.getName())){
                ColumnCfg columnCfg = new ColumnCfg();
                // Making the child the root of a fresh configuration lets ColumnCfg resolve its
                // keys relative to that element.
                HierarchicalConfiguration configChild = new HierarchicalConfiguration();
                configChild.setRootNode(child);
                columnCfg.loadFromXML(configChild);
                objectList.add(columnCfg);
            }
            else if("Value".equalsIgnoreCase(child.getName())){
                ValueCfg valueCfg = new ValueCfg();
                HierarchicalConfiguration configChild = new HierarchicalConfiguration();
                configChild.setRootNode(child);
                valueCfg.loadFromXML(configChild);
                objectList.add(valueCfg);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.rentedex.ctp.report.design.po.XMLCfg#loadFromXML(java.lang.String)
     */
    @Override
    public void loadFromXML(String xmlStr) throws Exception {
        
    }

    /* (non-Javadoc)
     * @see com.rentedex.ctp.report.design.po.XMLCfg#toXMLString()
     */
    @Override
    public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Filter>");
        for(Object obj : objectList){
            if(obj instanceof ColumnCfg){
                ColumnCfg columnCfg = (ColumnCfg)obj;
                sb.append(columnCfg.toXMLString());
            }
            else if(obj instanceof LogicalOperatorEnum){
                LogicalOperatorEnum logicalOperatorEnum = (LogicalOperatorEnum)obj;
                // The type is written from getValue(), while loading parses it with valueOf, so a
                // written filter reloads only while getValue() returns the constant's name.
                sb.append("<Operator type=\"" + xmlEscape(logicalOperatorEnum.getValue())
                                           + "\" description=\"" + xmlEscape(logicalOperatorEnum.getText()) + "\" />");
            }
            else if(obj instanceof ValueCfg){
                ValueCfg valueCfg = (ValueCfg)obj;
                sb.append(valueCfg.toXMLString());
            }
        }
        sb.append("</Filter>");
        // Caches the result in the inherited xmlStr field before returning it.
        xmlStr = sb.toString();
        return xmlStr;
    }
    
}
