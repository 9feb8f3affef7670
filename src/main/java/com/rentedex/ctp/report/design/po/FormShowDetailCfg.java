/*
 * Reads and writes a FormShowDetail element, which is an enable flag plus a list of ShowDetail
 * children; each child is loaded and serialized by its own ShowDetailCfg in document order.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

@SuppressWarnings("unchecked")
public class FormShowDetailCfg extends XMLNode implements XMLCfg {
    
    private static final long serialVersionUID = 7021760053283972390L;
    /**
     * Stays false unless the enable attribute is present; toXMLString always writes it as true or
     * false.
     */
    protected boolean enable;
    protected List<ShowDetailCfg> ShowDetailList = new ArrayList<ShowDetailCfg>();
    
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
        // getBoolean throws a conversion exception if the attribute holds text it cannot read as a
        // boolean.
        if(config.containsKey("[@enable]")){
            this.enable= config.getBoolean("[@enable]");
        }
        
        // Each direct ShowDetail child becomes one sub-configuration rooted at that element. New
        // entries append to ShowDetailList, so a second load keeps the details from the first.
        List<HierarchicalConfiguration> details = config.configurationsAt("ShowDetail");
        for (HierarchicalConfiguration sub : details) {
            ShowDetailCfg showDetail = new ShowDetailCfg();
            showDetail.loadFromXML(sub);
            ShowDetailList.add(showDetail);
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
        // The open and close tags are always written, so an empty list yields a FormShowDetail
        // element with no children.
        sb.append("<FormShowDetail enable=\""+enable+"\">");
        for(ShowDetailCfg showDetail: ShowDetailList){
            sb.append(showDetail.toXMLString());
        }
        sb.append("</FormShowDetail>");
        xmlStr = sb.toString();
        return xmlStr;
    }

    /**
     * @return the enable
     */
    public boolean isEnable() {
        return enable;
    }

    /**
     * @param enable the enable to set
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * @return the showDetailList
     */
    public List<ShowDetailCfg> getShowDetailList() {
        // Returns the live list, so changes made through it show up in the next toXMLString.
        return ShowDetailList;
    }

    /**
     * @param showDetailList the showDetailList to set
     */
    public void setShowDetailList(List<ShowDetailCfg> showDetailList) {
        this.ShowDetailList = showDetailList;
    }

}
