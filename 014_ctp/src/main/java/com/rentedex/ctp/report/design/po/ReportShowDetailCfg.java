/*
 * Holds the drill-down settings of a report: an enable flag plus ordered lists of ParamMapCfg and
 * PenetrateCfg children. loadFromXML(HierarchicalConfiguration) reads the enable attribute and
 * builds each child from the ParamMap and Penetrate elements. toXMLString writes them back in that
 * same order inside a ReportShowDetail element. The lookup methods scan penetrateList or
 * paramMapList and return the first match, so list order decides which entry wins.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

public class ReportShowDetailCfg extends XMLNode implements XMLCfg{

	private static final long serialVersionUID = -2733666154808809985L;
	
	/**
	 * Stays false when the source has no enable attribute, and is written back as the literal true
	 * or false.
	 */
	protected boolean enable;
	protected List<ParamMapCfg> paramMapList = new ArrayList<ParamMapCfg>();
	protected List<PenetrateCfg> penetrateList = new ArrayList<PenetrateCfg>();


	@Override
	public void loadFromXML(Element e) throws Exception {
	}

	/**判断是否自定义穿透*/
	public boolean isCustomPenetrate() {
		// An empty list, or one made only of whole penetrations, yields false; one non-whole entry
		// is enough for true.
		for (PenetrateCfg penetrateCfgIn : penetrateList) {
			if(!penetrateCfgIn.isWhole()){
				return true;
			}
		}
		return false;
	}
	/**获取——整体穿透*/
	public PenetrateCfg getWholePenetrate() {
		PenetrateCfg penetrateCfg = null;
		for (PenetrateCfg penetrateCfgIn : penetrateList) {
			if(penetrateCfgIn.isWhole()){
				penetrateCfg = penetrateCfgIn;
				break;
			}
		}
		return penetrateCfg;
	}

	/**通过title获取PenetrateCfg*/
	public PenetrateCfg getPenetrateByTitle(String title) {
		// A title flagged by StringUtil.checkNull short-circuits to null. Otherwise the match is
		// case-insensitive and the first hit in list order is returned, so with titles Sales and
		// SALES only the earlier entry is ever found.
		if(StringUtil.checkNull(title)){
			return null;
		}
		PenetrateCfg penetrateCfg = null;
		for (PenetrateCfg penetrateCfgIn : penetrateList) {
			if(title.equalsIgnoreCase(penetrateCfgIn.getTitle())){
				penetrateCfg = penetrateCfgIn;
				break;
			}
		}
		return penetrateCfg;
	}

	/**通过title获取ParamMapCfg*/
	public ParamMapCfg getParamMapCfgByTitle(String title) {
		// Same rule as getPenetrateByTitle: case-insensitive, first match in list order, null when
		// nothing matches.
		if(StringUtil.checkNull(title)){
			return null;
		}
		ParamMapCfg paramMapCfg = null;
		for (ParamMapCfg paramMapCfgIn : paramMapList) {
			if(title.equalsIgnoreCase(paramMapCfgIn.getTitle())){
				paramMapCfg = paramMapCfgIn;
				break;
			}
		}
		return paramMapCfg;
	}

	@Override
	public void loadFromXML(HierarchicalConfiguration sub) throws Exception {
		if(sub.containsKey("[@enable]")){
			this.enable = sub.getBoolean("[@enable]");
		}
		
		// Children are appended to the existing lists without clearing them, so loading twice into
		// one object duplicates every entry.
		List<HierarchicalConfiguration> paramMaps = sub.configurationsAt("ParamMap");
		for (HierarchicalConfiguration hc : paramMaps) {
			ParamMapCfg obj = new ParamMapCfg();
			obj.loadFromXML(hc);
			paramMapList.add(obj);
		}
		
		List<HierarchicalConfiguration> penetrates = sub.configurationsAt("Penetrate");
		for (HierarchicalConfiguration hc : penetrates) {
			PenetrateCfg obj = new PenetrateCfg();
			obj.loadFromXML(hc);
			penetrateList.add(obj);
		}
	}


	@Override
	public void loadFromXML(String xmlStr) throws Exception {
	}

	@Override
	public String toXMLString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<ReportShowDetail enable=\""+ enable + "\" >");
		
		for (ParamMapCfg paramMapCfg : paramMapList) {
			sb.append(paramMapCfg.toXMLString());
		}
		for (PenetrateCfg penetrateCfg : penetrateList) {
			sb.append(penetrateCfg.toXMLString());
		}
		sb.append("</ReportShowDetail>");
		// The result is cached in the inherited xmlStr as well as returned.
		xmlStr = sb.toString();
		
		return xmlStr;
	}
	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public List<ParamMapCfg> getParamMapList() {
		return paramMapList;
	}

	public void setParamMapList(List<ParamMapCfg> paramMapList) {
		this.paramMapList = paramMapList;
	}

	public List<PenetrateCfg> getPenetrateList() {
		return penetrateList;
	}

	public void setPenetrateList(List<PenetrateCfg> penetrateList) {
		this.penetrateList = penetrateList;
	}

}
