/*
 * Holds an ordered mix of drill-through condition parts in one list of plain Objects: column
 * references, user conditions, fixed values and the logical operators between them. loadFromXML
 * walks the children of the root element in document order and turns each recognised element into
 * the matching object. toXMLString writes the objects back in list order inside a
 * UserConditionList element. Order is kept both ways, so the XML written follows the position of
 * each entry.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.report.design.enums.LogicalOperatorEnum;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.tree.ConfigurationNode;
import org.dom4j.Element;

/**
 * 穿透参数列表-参数配置
 */
public class UserConditionListCfg extends XMLNode implements XMLCfg{

    private static final long serialVersionUID = 9004484775038850037L;

    /**
     * Entries are ColumnCfg, UserConditionCfg, ValueCfg or LogicalOperatorEnum; toXMLString skips
     * any other type without writing anything for it.
     */
    protected List<Object> objectList = new ArrayList<>();

    public UserConditionListCfg() {
    }

    public List<Object> getObjectList() {
        return this.objectList;
    }

    public void setObjectList(List<Object> objectList) {
        this.objectList = objectList;
    }

    public void loadFromXML(Element element) throws Exception {
    }

    @Override
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
        // Loading appends to objectList without clearing it, so calling this twice on one instance
        // repeats every entry.
        ConfigurationNode node = config.getRootNode();
        List<ConfigurationNode> children = node.getChildren();

        for (ConfigurationNode child : children) {

            ConfigurationNode attrNode;
            LogicalOperatorEnum logicalOperatorEnum;
            // Element names are matched ignoring case, and any child with another name is skipped.
            if ("Operator".equalsIgnoreCase(child.getName())) {
                // The operator comes from the first type attribute and must equal a
                // LogicalOperatorEnum constant name exactly; otherwise valueOf throws
                // IllegalArgumentException, and a missing attribute makes get(0) fail.
                attrNode = child.getAttributes("type").get(0);
                logicalOperatorEnum = LogicalOperatorEnum.valueOf((String) attrNode.getValue());
                this.objectList.add(logicalOperatorEnum);
            } else if ("ReportColumn".equalsIgnoreCase(child.getName())) {
                ColumnCfg columnCfg = new ColumnCfg();
                // Making the child the root of a new configuration lets ColumnCfg read keys
                // relative to that element. UserConditionCfg and ValueCfg get their children the
                // same way below.
                HierarchicalConfiguration configChild = new HierarchicalConfiguration();
                configChild.setRootNode(child);
                columnCfg.loadFromXML(configChild);
                this.objectList.add(columnCfg);
            } else if ("UserCondition".equalsIgnoreCase(child.getName())) {
                UserConditionCfg userConditionCfg = new UserConditionCfg();
                HierarchicalConfiguration configChild = new HierarchicalConfiguration();
                configChild.setRootNode(child);
                userConditionCfg.loadFromXML(configChild);
                this.objectList.add(userConditionCfg);
            } else if ("Value".equalsIgnoreCase(child.getName())) {
                ValueCfg valueCfg = new ValueCfg();
                HierarchicalConfiguration configChild = new HierarchicalConfiguration();
                configChild.setRootNode(child);
                valueCfg.loadFromXML(configChild);
                this.objectList.add(valueCfg);
            }
        }
    }

    public void loadFromXML(String xmlStr) throws Exception {
    }

    @Override
    public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<UserConditionList>");
        for (Object obj : this.objectList) {
            if (obj instanceof ColumnCfg) {
                ColumnCfg columnCfg = (ColumnCfg) obj;
                sb.append(columnCfg.toXMLString());
            } else if (obj instanceof LogicalOperatorEnum) {
                LogicalOperatorEnum logicalOperatorEnum = (LogicalOperatorEnum) obj;
                // An operator is written as a self-closing Operator element whose type is getValue
                // and whose description is getText, both escaped with XMLNode.xmlEscape.
                sb.append(new StringBuilder("<Operator type=\"").append(XMLNode.xmlEscape(logicalOperatorEnum.getValue())).append("\" description=\"").append(XMLNode.xmlEscape(logicalOperatorEnum.getText())).append("\" />").toString());
            } else if (obj instanceof UserConditionCfg) {
                UserConditionCfg userConditionCfg = (UserConditionCfg) obj;
                sb.append(userConditionCfg.toXMLString());
            } else if (obj instanceof ValueCfg) {
                ValueCfg valueCfg = (ValueCfg) obj;
                sb.append(valueCfg.toXMLString());
            }
        }
        sb.append("</UserConditionList>");
        xmlStr = sb.toString();
        return xmlStr;
    }
}
