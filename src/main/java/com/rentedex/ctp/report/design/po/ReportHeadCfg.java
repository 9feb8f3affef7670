/*
 * Holds a report's column header: a cross-tab flag and the ordered ColumnCfg list read from
 * ReportColumn children. A column whose type is exactly "cross" (case-sensitive) is treated as the
 * cross column. The lookup methods find the first such column, its index, or the non-cross columns
 * and their positions. toXMLString writes the flag and every column back inside a ReportHead
 * element in list order.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**
 * @Description: 报表列头配置类
 */
public class ReportHeadCfg extends XMLNode implements XMLCfg {

    private static final long serialVersionUID = 8688558866571158111L;

    /**
     * 报表结构是否交叉
     */
    protected boolean isAcrossReport;
    /**
     * 报表列集合
     */
    protected List<ColumnCfg> headList = new ArrayList<ColumnCfg>();

    /**
     * 查询报表结构是否交叉
     *
     * @return 是='true'否='false'
     */
    public boolean isAcrossReport() {
        return isAcrossReport;
    }

    /**
     * 设置报表结构是否交叉
     *
     * @param isAcrossReport 是='true'否='false'
     */
    public void setAcrossReport(boolean isAcrossReport) {
        this.isAcrossReport = isAcrossReport;
    }

    public List<ColumnCfg> getHeadList() {
        return headList;
    }

    public void setHeadList(List<ColumnCfg> headList) {
        this.headList = headList;
    }

    @Override
    public void loadFromXML(Element e) throws Exception {}

    @Override
    public void loadFromXML(HierarchicalConfiguration sub) throws Exception {
        // Keeps the default false when acrossreport is missing; each ReportColumn child is
        // appended in document order, which is the order every index method below relies on.
        if (sub.containsKey("[@acrossreport]")) {
            this.isAcrossReport = sub.getBoolean("[@acrossreport]");
        }
        List<HierarchicalConfiguration> heads = sub.configurationsAt("ReportColumn");
        for (HierarchicalConfiguration hc : heads) {
            ColumnCfg obj = new ColumnCfg();
            obj.loadFromXML(hc);
            this.headList.add(obj);
        }
    }

    /**
     * 不支持的方法
     */
    @Override
    public void loadFromXML(String xml) throws Exception {}

    /**
     * 获取交叉列
     */
    public ColumnCfg getCrossColumnCfg() {
        for (ColumnCfg columnCfg : headList) {
            // Only the first column typed cross is returned; later cross columns are ignored here
            // and by getCrossColumnCfgIndex.
            if ("cross".equals(columnCfg.getType())) {
                return columnCfg;
            }
        }
        return null;
    }

    /**获取日期列*/
    public ColumnCfg getDateColumnCfg() {
        for (ColumnCfg columnCfg : headList) {
            // The first column with any date type set counts as the date column; null when no
            // column has one.
            if (!StringUtil.checkNull(columnCfg.getDateType())) {
                return columnCfg;
            }
        }
        return null;
    }

    /**
     * 获取非交叉列
     */
    public List<ColumnCfg> getNoCrossColumns() {
        // A fresh list is built on each call, so adding or removing entries does not touch
        // headList, though the ColumnCfg objects themselves are shared.
        List<ColumnCfg> columns = new ArrayList<ColumnCfg>();
        for (ColumnCfg columnCfg : headList) {
            if (!"cross".equals(columnCfg.getType())) {
                columns.add(columnCfg);
            }
        }
        return columns;
    }

    /**
     * 查询交叉列下标
     */
    public int getCrossColumnCfgIndex() {
        // Counts positions in headList and returns -1 when no column is typed cross.
        int i = 0;
        for (ColumnCfg columnCfg : headList) {
            if ("cross".equals(columnCfg.getType())) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * 查询非交叉列下标集合
     *
     * @param containsCrossColumn 是否包含交叉列 true=包含 false=不包含
     */
    public List<Integer> getNoCrossColumnIndexs(boolean containsCrossColumn) {
        List<Integer> noCrossColumnIndexs = new ArrayList<Integer>();
        int i = 0;
        // With containsCrossColumn true the indexes are headList positions: types [a, cross, b]
        // give [0, 2]. With false the cross column is not counted, so the same list gives [0, 1],
        // matching the positions in getNoCrossColumns().
        for (ColumnCfg columnCfg : headList) {
            if ("cross".equals(columnCfg.getType())) {
                if (containsCrossColumn) {
                    i++;
                }
                continue;
            }
            noCrossColumnIndexs.add(i);
            i++;
        }
        return noCrossColumnIndexs;
    }

    @Override
    public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<ReportHead acrossreport=\"" + isAcrossReport + "\">");
        for (ColumnCfg columnCfg : headList) {
            sb.append(columnCfg.toXMLString());
        }
        sb.append("</ReportHead>");
        // The result is also cached in the inherited xmlStr.
        xmlStr = sb.toString();
        return xmlStr;
    }


}
