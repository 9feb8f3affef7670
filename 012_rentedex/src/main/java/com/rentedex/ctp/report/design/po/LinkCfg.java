/*
 * Holds one join between tables: a title, a merge flag and an ordered list of link operators and
 * columns taken from LinkOperator and LinkColumn children. loadFromXML reads the two attributes,
 * then walks the root's children in document order. Operators become LinkOperatorEnum constants,
 * and columns become ColumnCfg objects loaded from a configuration rooted at the child.
 * toXMLString replays the list in the same order and writes each column as a LinkColumn element
 * directly, without calling ColumnCfg's own serialiser.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.report.design.enums.LinkOperatorEnum;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.tree.ConfigurationNode;
import org.dom4j.Element;

public class LinkCfg extends XMLNode implements XMLCfg{

    private static final long serialVersionUID = -2444302753133348792L;
    /**
     * 关联配置信息
     * 元素可以为 LinkOperatorEnum（关联操作符）、ColumnCfg（列）
     */
    protected List<Object> objectList = new ArrayList<Object>();
    
    protected String title;
    
    /**
     * Read from the merge attribute and written back under that same name.
     */
    protected boolean isMerge;
    

    @Override
    public void loadFromXML(Element ele) throws Exception {

    }

    @Override
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
        if(config.containsKey("[@title]")){
            this.title = config.getString("[@title]");
        }
        // An absent merge attribute leaves the flag unchanged, which is false on a new object.
        // getBoolean throws on text that is not a boolean.
        if(config.containsKey("[@merge]")){
            this.isMerge = config.getBoolean("[@merge]");
        }
        ConfigurationNode node = config.getRootNode();
        List<ConfigurationNode> children = node.getChildren();
        // Other child names are skipped, and names match case-insensitively. Loading appends, so
        // entries from an earlier load stay in the list.
        for(ConfigurationNode child : children){
            if("LinkOperator".equalsIgnoreCase(child.getName())){
                // A LinkOperator without a type attribute fails on get(0). valueOf throws
                // IllegalArgumentException unless the text matches a constant name exactly.
                ConfigurationNode attrNode = (ConfigurationNode)child.getAttributes("type").get(0);
                LinkOperatorEnum linkOperatorEnum = LinkOperatorEnum.valueOf((String)attrNode.getValue());
                objectList.add(linkOperatorEnum);
            }else if("LinkColumn".equalsIgnoreCase(child.getName())){
                ColumnCfg columnCfg = new ColumnCfg();
                HierarchicalConfiguration configChild = new HierarchicalConfiguration();
                configChild.setRootNode(child);
                columnCfg.loadFromXML(configChild);
                objectList.add(columnCfg);
            }
        }
    }

    @Override
    public void loadFromXML(String xmlStr) throws Exception {

    }

    @Override
    public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        // Goes through getTitle and isMerge rather than the fields, so a subclass overriding those
        // accessors changes the output.
        sb.append("<Link title=\"" + this.getTitle() + "\" merge=\"" + this.isMerge()+ "\">");
        for(Object object : objectList){
            if(object instanceof LinkOperatorEnum){
            	LinkOperatorEnum linkOperatorEnum = (LinkOperatorEnum) object;
                sb.append("<LinkOperator type=\"" + linkOperatorEnum.getValue() + "\" description=\""
                        + linkOperatorEnum.getText() + "\" />");
            }else if(object instanceof ColumnCfg){
                ColumnCfg columnCfg = (ColumnCfg) object;
                // Writes only the column's tableCode, tableName, name and code, as a self-closing
                // LinkColumn element.
                sb.append("<LinkColumn " +
                		"tableCode=\"" + columnCfg.getTableCode()+ "\" " +
                		"tableName=\"" + columnCfg.getTableName()+ "\" " +
                		"name=\"" + columnCfg.getName() + "\" " +
                        "code=\"" + columnCfg.getCode()+ "\" />");
            }
        }
        sb.append("</Link>");
        xmlStr = sb.toString();
        return xmlStr;
    }

	public List<Object> getObjectList() {
		return objectList;
	}

	public void setObjectList(List<Object> objectList) {
		this.objectList = objectList;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isMerge() {
		return isMerge;
	}

	public void setMerge(boolean isMerge) {
		this.isMerge = isMerge;
	}

}
