/*
 * Describes an Excel export layout: loadXML descends into the ReportExcel child of the given node,
 * reads its identify and name, and turns each Column child into a BaseColumnTag, kept in document
 * order in columnList.
 */
package com.rentedex.ctp.reportengine.design.bo;

import com.rentedex.ctp.reportengine.design.bo.common.BaseColumnTag;
import com.rentedex.ctp.reportengine.utils.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**
 * 
 * <ReportExcel identify="" name="">
 *         <Column identify="" sourceKey="" display="" /> </ReportExcel>
 * 
 */
public class ExcelTag extends BaseXMLBO {

	private static final long serialVersionUID = 2258181687488848037L;
	protected String identify = "";
	protected String name = "";
	protected List<BaseColumnTag> columnList;

	/**
	 * Starting with an empty list lets loadXML append columns without a null check.
	 */
	public ExcelTag() {
		columnList = new ArrayList<BaseColumnTag>();
	}

	@Override
	public void loadXML(Element element) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void loadXML(HierarchicalConfiguration config) {
		// configurationAt expects exactly one ReportExcel child; with none or several, Commons
		// Configuration throws IllegalArgumentException before any field is set.
		HierarchicalConfiguration excelConfig = config.configurationAt("ReportExcel");
		setIdentify(XMLUtil.getAttrValue(excelConfig, "identify", ""));
		setName(XMLUtil.getAttrValue(excelConfig, "name", ""));
		List<HierarchicalConfiguration> columns = excelConfig.configurationsAt("Column");
		// Columns are appended to the current list, so calling loadXML again repeats them after
		// the first set.
		for (HierarchicalConfiguration colConfig : columns) {
			BaseColumnTag column = new BaseColumnTag();
			column.loadXML(colConfig);
			columnList.add(column);
		}
	}

	@Override
	public void loadXML(String xml) {

	}

	@Override
	protected String toXML() throws Exception {
		return null;
	}

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<BaseColumnTag> getColumnList() {
		return columnList;
	}

	public void setColumnList(List<BaseColumnTag> columnList) {
		this.columnList = columnList;
	}

}
