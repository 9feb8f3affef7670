/*
 * Describes a summary block of a report: title, calculation type, summary type, table code and
 * code attributes, plus an ordered list of column configurations read from ReportColumn children.
 * loadFromXML copies each attribute when present and appends one ColumnCfg per child. toXMLString
 * writes the attributes and then each column's own XML inside a SumData element, and SUM_TITLE
 * gives callers a localized summary caption.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

public class SumDataCfg extends XMLNode implements XMLCfg {

	private static final long serialVersionUID = -2535639541362251767L;
	/**
	 * Resolved once through ResourceUtil when the class is initialized, so it keeps whatever text
	 * that lookup returned at that moment.
	 */
	public static final String SUM_TITLE = ResourceUtil.getString("合计");

	protected String title = "";
	protected String calcType = "";
	protected String sumType = "";
	protected String tableCode = "";
	protected String code = "";

	protected List<ColumnCfg> reportColumnList = new ArrayList<ColumnCfg>();

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<ColumnCfg> getReportColumnList() {
		return this.reportColumnList;
	}

	public void setReportColumnList(List<ColumnCfg> reportColumnList) {
		this.reportColumnList = reportColumnList;
	}

	@Override
	public void loadFromXML(Element element) throws Exception {

	}

	/**
	 * 从xml节点中加载本对象
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void loadFromXML(HierarchicalConfiguration config) throws Exception {

		// Absent attributes keep the empty-string defaults or earlier values.
		if (config.containsKey("[@title]")) {
			this.title = config.getString("[@title]");
		}
		if (config.containsKey("[@calcType]")) {
			this.calcType = config.getString("[@calcType]");
		}
		if (config.containsKey("[@sumType]")) {
			this.sumType = config.getString("[@sumType]");
		}
		if (config.containsKey("[@tableCode]")) {
			this.tableCode = config.getString("[@tableCode]");
		}
		if (config.containsKey("[@code]")) {
			this.code = config.getString("[@code]");
		}

		// Columns are appended to the existing list in document order, so loading again into the
		// same object adds to the list rather than replacing it.
		List<HierarchicalConfiguration> heads = config.configurationsAt("ReportColumn");
		for (HierarchicalConfiguration sub : heads) {
			ColumnCfg columnCfg = new ColumnCfg();
			columnCfg.loadFromXML(sub);
			this.reportColumnList.add(columnCfg);
		}
	}

	@Override
	public void loadFromXML(String xmlStr) throws Exception {

	}

	@Override
	public String toXMLString() {

		StringBuilder sb = new StringBuilder();
		// Attribute values are concatenated as they are, and the columns are written in list
		// order.
		sb.append("<SumData title=\"" + this.title + "\" calcType=\"" + this.calcType + "\" " + "sumType=\"" + this.sumType
				+ "\" " + "tableCode=\"" + this.tableCode + "\" " + "code=\"" + this.code + "\">");
		for (ColumnCfg columnCfg : this.reportColumnList) {
			sb.append(columnCfg.toXMLString());
		}
		sb.append("</SumData>");
		this.xmlStr = sb.toString();
		return this.xmlStr;
	}

	public String getCalcType() {
		return this.calcType;
	}

	public void setCalcType(String calcType) {
		this.calcType = calcType;
	}

	public String getSumType() {
		return this.sumType;
	}

	public void setSumType(String sumType) {
		this.sumType = sumType;
	}

	public String getTableCode() {
		return this.tableCode;
	}

	public void setTableCode(String tableCode) {
		this.tableCode = tableCode;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
