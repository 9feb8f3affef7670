/*
 * Describes where a query's data comes from: a type, a reference id, a table list and a list of
 * joins. loadFromXML first applies each Property child to this object as a key/value pair. It then
 * loads the single TableList child into tableListCfg and each LinkList/Link child into a new
 * LinkCfg. toXMLString writes the same layout and emits type and referenceId as Property elements,
 * so a reload sets them again by the same route.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.BeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

public class QuerySourceCfg extends XMLNode implements XMLCfg{

    private static final long serialVersionUID = -1319747670993334784L;

    /**
     * 查询配置类型
     */
    protected String type = "";
    
    /**
     * 查询配置ID
     */
    protected String referenceId = "";
    
    protected TableListCfg tableListCfg = new TableListCfg();
    
    protected List<LinkCfg> linkList = new ArrayList<LinkCfg>();

    @Override
    public void loadFromXML(HierarchicalConfiguration config)
            throws Exception {
    	List<HierarchicalConfiguration> properties = config.configurationsAt("Property");
    	for(HierarchicalConfiguration sub : properties){
    		// Each key and its value are passed to BeanUtils.setPrivateProperty on this object.
    		// The written form uses the keys type and referenceId.
    		BeanUtils.setPrivateProperty(this, sub.getString("[@key]"),sub.getString("[@value]"));
    	}
    	
    	// configurationAt needs its key to select exactly one node, so the TableList child must
    	// appear once. The child is loaded into the existing tableListCfg rather than into a new
    	// one.
    	tableListCfg.loadFromXML(config.configurationAt("TableList"));
    	
    	// The dotted key selects Link elements nested under LinkList, and an absent LinkList
    	// yields no links. New links are appended to the current list.
    	List<HierarchicalConfiguration> links = config.configurationsAt("LinkList.Link");
		for(HierarchicalConfiguration sub : links){
			LinkCfg linkCfg = new LinkCfg();
			linkCfg.loadFromXML(sub);
			linkList.add(linkCfg);
		}
    }

    @Override
    public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<QuerySource>");
        sb.append("<Property key=\"type\" value=\""+this.getType()+"\" />");
        sb.append("<Property key=\"referenceId\" value=\""+this.getReferenceId()+"\" />");
        sb.append(tableListCfg.toXMLString());
        // LinkList is written even when it is empty, matching the path the loader reads.
        sb.append("<LinkList>");
        for(LinkCfg linkCfg : linkList){
            sb.append(linkCfg.toXMLString());
        }
        sb.append("</LinkList>");
        sb.append("</QuerySource>");
        xmlStr = sb.toString();
        return xmlStr;
    }

    @Override
    public void loadFromXML(Element ele) throws Exception {
        
    }

    @Override
    public void loadFromXML(String xmlStr) throws Exception {
        
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

	public TableListCfg getTableListCfg() {
		return tableListCfg;
	}

	public void setTableListCfg(TableListCfg tableListCfg) {
		this.tableListCfg = tableListCfg;
	}

	public List<LinkCfg> getLinkList() {
		return linkList;
	}

	public void setLinkList(List<LinkCfg> linkList) {
		this.linkList = linkList;
	}

}
