/*
 * Groups the drill-down settings of a report: an enable flag, a list of parameter mappings and a
 * list of penetrate configurations, each loaded from ParamMap and Penetrate children through their
 * own loadFromXML. The lookup methods scan the lists in order and return the first match, either
 * by the whole flag or by title ignoring case. toXMLString writes the flag, then every parameter
 * mapping, then every penetrate entry, so reading that text back yields the same grouping.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

public class ReportShowDetailCfg extends XMLNode implements XMLCfg {

	private static final long serialVersionUID = -2733666154808809985L;
	protected boolean enable;
	protected List<ParamMapCfg> paramMapList = new ArrayList<ParamMapCfg>();
	protected List<PenetrateCfg> penetrateList = new ArrayList<PenetrateCfg>();

	@Override
	public void loadFromXML(Element element) throws Exception {

	}

	/**
	 * Returns true as soon as any penetrate entry is not whole; an empty list gives false.
	 */
	public boolean isCustomPenetrate() {
		for (PenetrateCfg penetrateCfgIn : this.penetrateList) {
			if (!penetrateCfgIn.isWhole()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first whole entry in list order, or null when none is whole.
	 */
	public PenetrateCfg getWholePenetrate() {
		PenetrateCfg penetrateCfg = null;
		for (PenetrateCfg penetrateCfgIn : this.penetrateList) {
			if (penetrateCfgIn.isWhole()) {
				penetrateCfg = penetrateCfgIn;
				break;
			}
		}
		return penetrateCfg;
	}

	/**
	 * A null or empty title returns null at once. Otherwise the first entry whose title matches
	 * ignoring case wins, so later entries with the same title are never returned.
	 */
	public PenetrateCfg getPenetrateByTitle(String title) {

		if (StringUtils.isEmpty(title)) {
			return null;
		}

		PenetrateCfg penetrateCfg = null;
		for (PenetrateCfg penetrateCfgIn : this.penetrateList) {
			if (title.equalsIgnoreCase(penetrateCfgIn.getTitle())) {
				penetrateCfg = penetrateCfgIn;
				break;
			}
		}
		return penetrateCfg;
	}

	/**
	 * Follows the same rules as getPenetrateByTitle, applied to the parameter mappings.
	 */
	public ParamMapCfg getParamMapCfgByTitle(String title) {

		if (StringUtils.isEmpty(title)) {
			return null;
		}

		ParamMapCfg paramMapCfg = null;

		for (ParamMapCfg paramMapCfgIn : this.paramMapList) {
			if (title.equalsIgnoreCase(paramMapCfgIn.getTitle())) {
				paramMapCfg = paramMapCfgIn;
				break;
			}
		}

		return paramMapCfg;

	}

	/**
	 * 从xml节点中加载本对象
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void loadFromXML(HierarchicalConfiguration config) throws Exception {
		// Without the attribute, enable keeps its current value, which is false for a new object.
		if (config.containsKey("[@enable]")) {
			this.enable = config.getBoolean("[@enable]");
		}
		List<HierarchicalConfiguration> paramMaps = config.configurationsAt("ParamMap");
		for (HierarchicalConfiguration sub : paramMaps) {
			ParamMapCfg paramMapCfg = new ParamMapCfg();
			paramMapCfg.loadFromXML(sub);
			this.paramMapList.add(paramMapCfg);
		}
		// Both lists are appended to, not replaced, on each load.
		List<HierarchicalConfiguration> penetrates = config.configurationsAt("Penetrate");
		for (HierarchicalConfiguration sub : penetrates) {
			PenetrateCfg penetrateCfg = new PenetrateCfg();
			penetrateCfg.loadFromXML(sub);
			this.penetrateList.add(penetrateCfg);
		}
	}

	@Override
	public void loadFromXML(String xmlStr) throws Exception {

	}

	@Override
	public String toXMLString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<ReportShowDetail enable=\"" + this.enable + "\" >");
		for (ParamMapCfg paramMapCfg : this.paramMapList) {
			sb.append(paramMapCfg.toXMLString());
		}
		for (PenetrateCfg penetrateCfg : this.penetrateList) {
			sb.append(penetrateCfg.toXMLString());
		}
		sb.append("</ReportShowDetail>");
		this.xmlStr = sb.toString();
		return this.xmlStr;
	}

	public boolean isEnable() {
		return this.enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public List<ParamMapCfg> getParamMapList() {
		return this.paramMapList;
	}

	public void setParamMapList(List<ParamMapCfg> paramMapList) {
		this.paramMapList = paramMapList;
	}

	public List<PenetrateCfg> getPenetrateList() {
		return this.penetrateList;
	}

	public void setPenetrateList(List<PenetrateCfg> penetrateList) {
		this.penetrateList = penetrateList;
	}

}
