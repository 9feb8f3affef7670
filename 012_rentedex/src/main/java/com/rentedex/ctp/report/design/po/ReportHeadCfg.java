/*
 * Holds the column layout of a report head: a cross-report flag plus an ordered list of column
 * configurations, filled from the acrossreport attribute and the ReportColumn children of a
 * configuration node. The list order matters, since the lookup methods scan it front to back and
 * the index methods report positions in it. Columns whose type equals "cross" get their own
 * handling: they can be fetched alone, skipped, or located by position.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

public class ReportHeadCfg extends XMLNode implements XMLCfg {

	private static final long serialVersionUID = 8688558866571158111L;
	protected boolean isAcrossReport; // 是否交叉报表
	protected List<ColumnCfg> headList = new ArrayList<ColumnCfg>();

	public boolean isAcrossReport() {
		return this.isAcrossReport;
	}

	public void setAcrossReport(boolean isAcrossReport) {
		this.isAcrossReport = isAcrossReport;
	}

	public List<ColumnCfg> getHeadList() {
		return this.headList;
	}

	public void setHeadList(List<ColumnCfg> headList) {
		this.headList = headList;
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

		// A missing attribute leaves the flag at its current value, which is false for a new
		// object.
		if (config.containsKey("[@acrossreport]")) {
			this.isAcrossReport = config.getBoolean("[@acrossreport]");
		}

		// Columns are appended in document order to the existing list, so loading twice into one
		// object keeps the earlier columns too.
		List<HierarchicalConfiguration> heads = config.configurationsAt("ReportColumn");
		for (HierarchicalConfiguration sub : heads) {
			ColumnCfg columnCfg = new ColumnCfg();
			columnCfg.loadFromXML(sub);
			this.headList.add(columnCfg);
		}
	}

	@Override
	public void loadFromXML(String xmlStr) throws Exception {

	}

	public ColumnCfg getCrossColumnCfg() {

		for (ColumnCfg columnCfg : this.headList) {
			if ("cross".equals(columnCfg.getType())) {
				return columnCfg;
			}
		}

		return null;
	}

	public ColumnCfg getDateColumnCfg() {

		for (ColumnCfg columnCfg : this.headList) {
			if (!StringUtil.checkNull(columnCfg.getDateType())) {
				return columnCfg;
			}
		}

		return null;
	}

	public List<ColumnCfg> getNoCrossColumns() {
		List<ColumnCfg> columns = new ArrayList<ColumnCfg>();
		for (ColumnCfg columnCfg : this.headList) {
			if (!"cross".equals(columnCfg.getType())) {
				columns.add(columnCfg);
			}
		}
		return columns;
	}

	/**
	 * Returns the position of the first cross column in the head list, or -1 when there is none.
	 */
	public int getCrossColumnCfgIndex() {
		int i = 0;
		for (ColumnCfg columnCfg : this.headList) {
			if ("cross".equals(columnCfg.getType())) {
				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * With containsCrossColumn true, the indexes are positions in the full head list. With false,
	 * cross columns are not counted, so the indexes are positions in the list that
	 * getNoCrossColumns returns. For types a, cross, b this gives 0 and 2, or 0 and 1.
	 */
	public List<Integer> getNoCrossColumnIndexs(boolean containsCrossColumn) {

		List<Integer> noCrossColumnIndexs = new ArrayList<Integer>();

		int i = 0;
		for (ColumnCfg columnCfg : this.headList) {
			if ("cross".equals(columnCfg.getType())) {
				if (containsCrossColumn) {
					i++;
				}
			} else {
				noCrossColumnIndexs.add(i);
				i++;
			}
		}

		return noCrossColumnIndexs;
	}

	@Override
	public String toXMLString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<ReportHead acrossreport=\"" + this.isAcrossReport + "\">");
		for (ColumnCfg columnCfg : this.headList) {
			sb.append(columnCfg.toXMLString());
		}
		sb.append("</ReportHead>");
		this.xmlStr = sb.toString();
		return this.xmlStr;
	}

}
