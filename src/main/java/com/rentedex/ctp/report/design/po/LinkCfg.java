/*
 * Holds a join definition as an ordered sequence of LinkOperator and LinkColumn entries, plus a
 * title and a merge flag. loadFromXML reads title and merge from attributes, then walks the node's
 * children in document order. It turns operators into LinkOperatorEnum values and columns into
 * ColumnCfg objects in objectList. toXMLString writes the list back in the same order inside a
 * Link element.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.report.design.enums.LinkOperatorEnum;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.tree.ConfigurationNode;
import org.dom4j.Element;

@SuppressWarnings("unchecked")
public class LinkCfg extends XMLNode implements XMLCfg {
    private static final long serialVersionUID = -2444302753133348792L;

    /**
     * Contains LinkOperatorEnum and ColumnCfg entries in expression order; other types are skipped
     * when writing.
     */
    protected List<Object> objectList = new ArrayList<Object>();

    protected String title;

    /**
     * Read from and written to the merge attribute; false when that attribute is absent.
     */
    protected boolean isMerge;
    
    
    public LinkCfg(){
    }
    
    /* (non-Javadoc)
     * @see com.rentedex.ctp.report.design.po.XMLCfg#loadFromXML(org.apache.commons.configuration.HierarchicalConfiguration)
     */
    @Override
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
        if (config.containsKey("[@title]")) {
            title = config.getString("[@title]");
        }

        if (config.containsKey("[@merge]")) {
            isMerge = config.getBoolean("[@merge]");
        }

        ConfigurationNode node = config.getRootNode();
        List<ConfigurationNode> children = node.getChildren();
        // Children are walked directly rather than by key so operators and columns keep their
        // interleaving. Other child names are ignored, and entries append to any already in
        // objectList.
        for (ConfigurationNode child : children) {
            if ("LinkOperator".equalsIgnoreCase(child.getName())) {
                // Uses the first type attribute. A LinkOperator without one makes get(0) throw,
                // and text that names no enum constant makes valueOf throw
                // IllegalArgumentException.
                ConfigurationNode attrNode = child
                        .getAttributes("type").get(0);
                LinkOperatorEnum linkOperatorEnum = LinkOperatorEnum
                        .valueOf((String) attrNode.getValue());
                objectList.add(linkOperatorEnum);
            } else if ("LinkColumn".equalsIgnoreCase(child.getName())) {
                ColumnCfg columnCfg = new ColumnCfg();
                // The child becomes the root of a fresh configuration so ColumnCfg can read its
                // attributes by keys relative to that element.
                HierarchicalConfiguration configChild = new HierarchicalConfiguration();
                configChild.setRootNode(child);
                columnCfg.loadFromXML(configChild);
                objectList.add(columnCfg);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.rentedex.ctp.report.design.po.XMLCfg#toXMLString()
     */
    @Override
    public String toXMLString() {

        StringBuilder sb = new StringBuilder();
        // A title that was never loaded or set is written as the text null.
        sb.append("<Link title=\""+ getTitle()+ "\" merge=\"" + isMerge() +"\">");
        for (Object object : objectList) {
            if (object instanceof LinkOperatorEnum) {
                LinkOperatorEnum linkOperatorEnum = (LinkOperatorEnum) object;
                sb.append("<LinkOperator type=\""
                        + linkOperatorEnum.getValue() +"\" "
                                + "description=\""+linkOperatorEnum.getText()+"\" />");
            } else if (object instanceof ColumnCfg) {
                ColumnCfg columnCfg = (ColumnCfg) object;
                // The column element is built here from four getters instead of by
                // ColumnCfg.toXMLString. The tag is therefore LinkColumn, and only tableCode,
                // tableName, name and code are written.
                sb.append("<LinkColumn tableCode=\""+columnCfg.getTableCode()+"\" "
                        +"tableName=\""+columnCfg.getTableName()+"\" "
                        +"name=\""+columnCfg.getName()+"\" "
                        +"code=\""+columnCfg.getCode()+"\" />");
            }
        }
        sb.append("</Link>");

        xmlStr = sb.toString();
        return xmlStr;
    }

    /**
     * @return the objectList
     */
    public List<Object> getObjectList() {
        return objectList;
    }
    /**
     * @param objectList
     *            the objectList to set
     */
    public void setObjectList(List<Object> objectList) {
        this.objectList = objectList;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the isMerge
     */
    public boolean isMerge() {
        return isMerge;
    }

    /**
     * @param isMerge
     *            the isMerge to set
     */
    public void setMerge(boolean isMerge) {
        this.isMerge = isMerge;
    }
    
    /* (non-Javadoc)
     * @see com.rentedex.ctp.report.design.po.XMLCfg#loadFromXML(org.dom4j.Element)
     */
    @Override
    public void loadFromXML(Element element) throws Exception {
    }

    /* (non-Javadoc)
     * @see com.rentedex.ctp.report.design.po.XMLCfg#loadFromXML(java.lang.String)
     */
    @Override
    public void loadFromXML(String xmlStr) throws Exception {
    }
    
}
