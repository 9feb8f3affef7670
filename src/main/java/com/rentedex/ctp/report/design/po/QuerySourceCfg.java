/*
 * Describes where a report's query data comes from: a type and reference id, a table list, a list
 * of join definitions, and any number of SQL and bean sources. loadFromXML reads each section by
 * key path, hands it to the matching config class and appends to the existing lists. toXMLString
 * writes the sections back in a fixed order inside a QuerySource element. isReflectSource reports
 * whether at least one bean source is present.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.report.schedule.po.BeanCfg;
import com.rentedex.ctp.report.schedule.po.SqlCfg;
import com.rentedex.ctp.util.BeanUtils;
import com.rentedex.ctp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

@SuppressWarnings("unchecked")
public class QuerySourceCfg extends XMLNode  implements XMLCfg {
    private static final long serialVersionUID = -1319747670993334784L;
    /**
     * type and referenceId default to the empty string and are filled through Property key/value
     * pairs rather than attributes.
     */
    protected String type="";
    protected String referenceId="";
    protected TableListCfg tableListCfg = new TableListCfg();
    protected List<LinkCfg> linkList = new ArrayList<LinkCfg>();
    protected List<SqlCfg> sqlList = new ArrayList<SqlCfg>();
    
    protected List<BeanCfg> beanList = new ArrayList<BeanCfg>();
    
    public QuerySourceCfg(){
    }
    
    /**
     * True only when beanList holds at least one entry; CollectionUtils.isNotEmpty also returns
     * false for a null list set through setBeanList.
     */
    public boolean isReflectSource(){
    	return CollectionUtils.isNotEmpty(beanList);
    }

    /* (non-Javadoc)
     * @see com.rentedex.ctp.report.design.po.XMLCfg#loadFromXML(org.apache.commons.configuration.HierarchicalConfiguration)
     */
    @Override
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
        List<HierarchicalConfiguration> properties = config.configurationsAt("Property");
        for (HierarchicalConfiguration sub : properties) {
            // Each Property's key is passed to BeanUtils.setPrivateProperty as a field name on
            // this object, so key="type" fills type. This matches the two Property lines that
            // toXMLString writes.
            BeanUtils.setPrivateProperty(this, sub.getString("[@key]"), sub.getString("[@value]"));
        }
        
        // configurationAt expects the key to select exactly one node, so a QuerySource with no
        // TableList, or with several, throws IllegalArgumentException here.
        tableListCfg.loadFromXML(config.configurationAt("TableList"));
        // The dotted key selects each Link nested under LinkList, in document order.
        List<HierarchicalConfiguration> links = config.configurationsAt("LinkList.Link");
        for (HierarchicalConfiguration sub : links) {
            LinkCfg linkCfg = new LinkCfg();
            linkCfg.loadFromXML(sub);
            linkList.add(linkCfg);
        }
        
        if (!config.configurationsAt("Sql").isEmpty()) {
            List<HierarchicalConfiguration> sqls = config.configurationsAt("Sql");
            for (HierarchicalConfiguration sub : sqls) {
                SqlCfg sqlCfg = new SqlCfg();
                sqlCfg.loadFromXML(sub);
                sqlList.add(sqlCfg);
            }
        }
        
        // Configuration keys are case-sensitive, so only lowercase bean elements are read as bean
        // sources.
        if (!config.configurationsAt("bean").isEmpty()) {
        	List<HierarchicalConfiguration> sqls = config.configurationsAt("bean");
        	for (HierarchicalConfiguration sub : sqls) {
        		BeanCfg beanCfg = new BeanCfg();
        		beanCfg.loadFromXML(sub);
        		beanList.add(beanCfg);
        	}
        }
        
    }

    /* (non-Javadoc)
     * @see com.rentedex.ctp.report.design.po.XMLCfg#toXMLString()
     */
    @Override
    public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<QuerySource>");
        // type and referenceId are written as Property children so they reload through the same
        // reflective path in loadFromXML.
        sb.append("<Property key=\"type\" value=\"" + getType() + "\" />");
        sb.append("<Property key=\"referenceId\" value=\"" + getReferenceId() + "\" />");
        sb.append(tableListCfg.toXMLString());
        // The LinkList wrapper is written even when linkList is empty.
        sb.append("<LinkList>");
        for(LinkCfg linkCfg : linkList){
            sb.append(linkCfg.toXMLString());
        }
        sb.append("</LinkList>");
        for(SqlCfg sqlCfg : sqlList){
            // SqlCfg entries whose query StringUtil.checkNull flags are left out of the output.
            if(!StringUtil.checkNull(sqlCfg.getQuery())){
                sb.append(sqlCfg.toXMLString());
            }
        }
        for(BeanCfg beanCfg : beanList){
        	sb.append(beanCfg.toXMLString());
        }
        
        sb.append("</QuerySource>");
        // Caches the result in the inherited xmlStr field before returning it.
        xmlStr = sb.toString();
        return xmlStr;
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

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the referenceId
     */
    public String getReferenceId() {
        return referenceId;
    }

    /**
     * @param referenceId the referenceId to set
     */
    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    /**
     * @return the tableListCfg
     */
    public TableListCfg getTableListCfg() {
        return tableListCfg;
    }

    /**
     * @param tableListCfg the tableListCfg to set
     */
    public void setTableListCfg(TableListCfg tableListCfg) {
        this.tableListCfg = tableListCfg;
    }

    /**
     * @return the linkList
     */
    public List<LinkCfg> getLinkList() {
        return linkList;
    }

    /**
     * @param linkList the linkList to set
     */
    public void setLinkList(List<LinkCfg> linkList) {
        this.linkList = linkList;
    }

    /**
     * @return the sqlList
     */
    public List<SqlCfg> getSqlList() {
        return sqlList;
    }

    /**
     * @param sqlList the sqlList to set
     */
    public void setSqlList(List<SqlCfg> sqlList) {
        this.sqlList = sqlList;
    }

    /**
     * @return the beanList
     */
    public List<BeanCfg> getBeanList() {
        return beanList;
    }

    /**
     * @param beanList the beanList to set
     */
    public void setBeanList(List<BeanCfg> beanList) {
        this.beanList = beanList;
    }

}
