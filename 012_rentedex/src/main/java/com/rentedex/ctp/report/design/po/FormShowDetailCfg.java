/*
 * Reads and writes a FormShowDetail element made of an enable flag plus any number of ShowDetail
 * children. Each child is loaded and serialised by its own ShowDetailCfg, in document order.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

public class FormShowDetailCfg extends XMLNode implements XMLCfg {

	private static final long serialVersionUID = 7021760053283972390L;

	protected boolean enable;
	
	//可同时配置多条
	protected List<ShowDetailCfg> ShowDetailList = new ArrayList<ShowDetailCfg>();
	
	
	@Override
	public void loadFromXML(Element ele) throws Exception {

	}

	@Override
	public void loadFromXML(HierarchicalConfiguration config) throws Exception {
		// Without the attribute, enable keeps its current value, which is false on a fresh object.
		// getBoolean throws a conversion error on text that is not a boolean.
		if(config.containsKey("[@enable]")){
			this.enable = config.getBoolean("[@enable]");
        }
		//__________________________________load ShowDetail list________________________________
		List<HierarchicalConfiguration> details = config.configurationsAt("ShowDetail");
		for(HierarchicalConfiguration sub : details){
			ShowDetailCfg showDetail = new ShowDetailCfg();
			showDetail.loadFromXML(sub);
			this.ShowDetailList.add(showDetail);
		}

	}

	@Override
	public void loadFromXML(String xmlStr) throws Exception {

	}

	@Override
	public String toXMLString() {
		StringBuilder sb = new StringBuilder();
		// enable is always written, so an element loaded without the attribute is written back as
		// enable="false" on a new object.
		sb.append("<FormShowDetail enable=\"" + this.enable + "\">");
		for(ShowDetailCfg showDetail : ShowDetailList){
			sb.append(showDetail.toXMLString());
		}
		sb.append("</FormShowDetail>");
		xmlStr = sb.toString();
		return xmlStr;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public List<ShowDetailCfg> getShowDetailList() {
		return ShowDetailList;
	}

	public void setShowDetailList(List<ShowDetailCfg> showDetailList) {
		ShowDetailList = showDetailList;
	}

}
