/*
 * Maps a SumData element to five string attributes and an ordered list of ColumnCfg columns.
 * Loading from a HierarchicalConfiguration fills the fields and hands each ReportColumn child to a
 * new ColumnCfg. toXMLString writes the attributes back and nests each column's own XML inside the
 * element. The Element and String loaders are empty, so only the configuration path reads input.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**
 * 汇总行数据配置
 */
public class SumDataCfg extends XMLNode implements XMLCfg {
	
	private static final long serialVersionUID = -2535639541362251767L;
	
	/**
	 * 汇总名
	 */
	public static final String SUM_TITLE = ResourceUtil.getString("合计");
	
	protected String title = "";
	protected String calcType = "";
	protected String sumType = "";
	protected String tableCode = "";
	protected String code = "";
	
	protected List<ColumnCfg> reportColumnList  = new ArrayList<ColumnCfg>();
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public List<ColumnCfg> getReportColumnList() {
		return reportColumnList;
	}
	/**
	 * The list is kept by reference, so a later load appends its columns to the caller's list.
	 */
	public void setReportColumnList(List<ColumnCfg> reportColumnList) {
		this.reportColumnList = reportColumnList;
	}
	
	@Override
	public void loadFromXML(Element e) throws Exception {
	}
	
	@Override
	public void loadFromXML(HierarchicalConfiguration sub) throws Exception {
		// Each attribute is optional. A missing one keeps its prior value, "" on a new instance.
		if(sub.containsKey("[@title]")){
			this.title = sub.getString("[@title]");
		}
		if(sub.containsKey("[@calcType]")){
			this.calcType = sub.getString("[@calcType]");
		}
		if(sub.containsKey("[@sumType]")){
			this.sumType = sub.getString("[@sumType]");
		}
		if(sub.containsKey("[@tableCode]")){
			this.tableCode = sub.getString("[@tableCode]");
		}
		if(sub.containsKey("[@code]")){
			this.code = sub.getString("[@code]");
		}
		
		// ReportColumn children are appended in order. The list is not cleared, so loading twice
		// duplicates the columns.
		List<HierarchicalConfiguration> heads = sub.configurationsAt("ReportColumn");
		// Each child gets its own fresh ColumnCfg, which reads its attributes from that child's
		// sub-configuration.
		for (HierarchicalConfiguration hc : heads) {
			ColumnCfg obj = new ColumnCfg();
			obj.loadFromXML(hc);
			this.reportColumnList.add(obj);
		}
		
	}


	/**
	 * 不支持的方法
	 */
	@Override
	public void loadFromXML(String xmlStr) throws Exception {
	}
	

	@Override
	public String toXMLString() {
		StringBuilder sb = new StringBuilder();
		// All five attributes are always written, empty ones included, in this fixed order, with
		// the columns nested inside.
		sb.append("<SumData title=\"" + escapeAttr(title) + "\" calcType=\"" + escapeAttr(calcType) + "\" sumType=\"" + escapeAttr(sumType) + "\" tableCode=\"" + escapeAttr(tableCode) + "\" code=\"" + escapeAttr(code) + "\">");
		// Columns are written in list order, which is document order after a load.
		for (ColumnCfg columnCfg : reportColumnList) {
			sb.append(columnCfg.toXMLString());
		}
		sb.append("</SumData>");
		// The text is also kept in the inherited xmlStr field, replacing any earlier value.
		xmlStr = sb.toString();

		return xmlStr;
	}

	/**
	 * A null value passes through unchanged, and string concatenation then writes it as the text
	 * null. The ampersand is replaced first so entities made by later steps stay intact, for
	 * example a<b becomes a&lt;b and not a&amp;lt;b.
	 */
	private static String escapeAttr(String s) {
		if (s == null) {
			return s;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}


	public String getCalcType() {
		return calcType;
	}
	public void setCalcType(String calcType) {
		this.calcType = calcType;
	}
	public String getSumType() {
		return sumType;
	}
	public void setSumType(String sumType) {
		this.sumType = sumType;
	}
	public String getTableCode() {
		return tableCode;
	}
	public void setTableCode(String tableCode) {
		this.tableCode = tableCode;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}

}
