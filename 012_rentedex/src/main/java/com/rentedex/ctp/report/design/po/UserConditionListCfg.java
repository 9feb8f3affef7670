/*
 * Holds a flat, ordered sequence of condition parts (logical operators, report columns, nested
 * user conditions and values) read from a configuration tree and written back as a
 * UserConditionList element. The HierarchicalConfiguration loader walks the root's direct children
 * in order, builds one object per recognised element and appends it to objectList. toXMLString
 * emits the same list in the same order, handing each part to its own toXMLString. Nested
 * UserConditionCfg entries let a condition contain further conditions.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.report.design.enums.LogicalOperatorEnum;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.tree.ConfigurationNode;
import org.dom4j.Element;

public class UserConditionListCfg extends XMLNode implements XMLCfg {

    private static final long   serialVersionUID = 9004484775038850037L;

    /**
     * Mixed list whose entries are LogicalOperatorEnum, ColumnCfg, UserConditionCfg or ValueCfg;
     * the list order is the order of the parts in the condition and is kept on output.
     */
    protected List<Object>      objectList       = new ArrayList<Object>();

    public List<Object> getObjectList() {
        return objectList;
    }

    /**
     * Stores the given list itself, not a copy, so later loads append to the caller's list.
     */
    public void setObjectList(List<Object> objectList) {
        this.objectList = objectList;
    }

    @Override
    public void loadFromXML(Element element) throws Exception {

    }

    /**
     * Appends to objectList without clearing it, so loading twice yields duplicate entries;
     * element names are matched case-insensitively and any other child is ignored.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
        ConfigurationNode node = config.getRootNode();
        List<ConfigurationNode> children = node.getChildren();
        for (ConfigurationNode child : children) {
            if ("Operator".equalsIgnoreCase(child.getName())) {
                // Only the first type attribute is used: an Operator without one throws
                // IndexOutOfBoundsException, and valueOf throws IllegalArgumentException unless
                // the text equals a constant name exactly.
                ConfigurationNode attrNode = ((List<ConfigurationNode>) child
                    .getAttributes("type")).get(0);
                LogicalOperatorEnum logicalOperatorEnum = LogicalOperatorEnum
                    .valueOf((String) attrNode.getValue());
                objectList.add(logicalOperatorEnum);
            } else if ("ReportColumn".equalsIgnoreCase(child.getName())) {
                ColumnCfg columnCfg = new ColumnCfg();
                // Each child gets its own configuration rooted at that node, so the child loader
                // reads attribute and child keys relative to its own element.
                HierarchicalConfiguration configChild = new HierarchicalConfiguration();
                configChild.setRootNode(child);
                columnCfg.loadFromXML(configChild);
                objectList.add(columnCfg);
            } else if ("UserCondition".equalsIgnoreCase(child.getName())) {
                UserConditionCfg userConditionCfg = new UserConditionCfg();
                HierarchicalConfiguration configChild = new HierarchicalConfiguration();
                configChild.setRootNode(child);
                userConditionCfg.loadFromXML(configChild);
                objectList.add(userConditionCfg);
            } else if ("Value".equalsIgnoreCase(child.getName())) {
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
        sb.append("<UserConditionList>");
        for (Object obj : objectList) {
            if (obj instanceof ColumnCfg) {
                ColumnCfg columnCfg = (ColumnCfg) obj;
                sb.append(columnCfg.toXMLString());
            } else if (obj instanceof LogicalOperatorEnum) {
                LogicalOperatorEnum logicalOperatorEnum = (LogicalOperatorEnum) obj;
                sb.append("<Operator type=\""
                          + XMLNode.xmlEscape(logicalOperatorEnum.getValue()) + "\" description=\""
                          + XMLNode.xmlEscape(logicalOperatorEnum.getText()) + "\" />");
            } else if (obj instanceof UserConditionCfg) {
                UserConditionCfg userConditionCfg = (UserConditionCfg) obj;
                sb.append(userConditionCfg.toXMLString());
            } else if (obj instanceof ValueCfg) {
                ValueCfg valueCfg = (ValueCfg) obj;
                sb.append(valueCfg.toXMLString());
            }
        }
        sb.append("</UserConditionList>");

        // The result is also kept in the inherited xmlStr field.
        xmlStr = sb.toString();
        return xmlStr;
    }

}
