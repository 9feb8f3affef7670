/*
 * Extends the report result template with the layout of a statistics table: row headers, a column
 * header, statistics fields, three merge flags with a per-column merge exclusion map, and chart
 * settings. It inherits designId, reportResult, userConditions and appCategory from
 * VReportResultTemplete and replaces that parent's null resolve function with temp_key.
 */
package com.rentedex.ctp.portal.section.templete;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class VReportResultStatsTemplete extends VReportResultTemplete {

    /**
     * A subclass may declare its own temp_key; static fields are hidden, not overridden, so code
     * that names this class still reads this value.
     */
    public final static String temp_key = "vreportStatsListTemplete";

    private static final long serialVersionUID = 3085835591929524950L;

    /**
     * Starts as an empty mutable list so callers can add without a null check; the setter may
     * still replace it with null.
     */
    private List<Map<String, Object>> rowHeaders = Lists.newArrayList();
    private Map<String, Object> colHeader;
    private List<Map<String, Object>> statsFields = Lists.newArrayList();

    private boolean groupMerge = false;
    private boolean rowMerge = false;
    private boolean columnMerge = false;
    
    /**
     * Collections.emptyMap() is immutable and rejects put, so callers must pass their own map
     * through setColumnMergeExclude to record exclusions.
     */
    private Map<String, Map<String, Object>> columnMergeExclude = Collections.emptyMap();

    /**
     * VReportStatsChartTemplete hides these two fields with its own and overrides their accessors,
     * so on chart instances these fields stay unset.
     */
    private String chartStyle;
    private Map<String, Object> chartAttr;
    private List<Map<String, Object>> indexes;

    private String conditionId;
    
    
    
    public Map<String, Map<String, Object>> getColumnMergeExclude() {
		return columnMergeExclude;
	}

	public void setColumnMergeExclude(Map<String, Map<String, Object>> columnMergeExclude) {
		this.columnMergeExclude = columnMergeExclude;
	}

	@Override
    public String getResolveFunction() {
        // Returns this class's constant; the chart subclass overrides this method to return its
        // own key.
        return temp_key;
    }



    public List<Map<String, Object>> getRowHeaders() {
        return rowHeaders;
    }


    public void setRowHeaders(List<Map<String, Object>> rowHeaders) {
        this.rowHeaders = rowHeaders;
    }


    public Map<String, Object> getColHeader() {
        return colHeader;
    }


    public void setColHeader(Map<String, Object> colHeader) {
        this.colHeader = colHeader;
    }


    public List<Map<String, Object>> getStatsFields() {
        return statsFields;
    }


    public void setStatsFields(List<Map<String, Object>> statsFields) {
        this.statsFields = statsFields;
    }


    public boolean isGroupMerge() {
        return groupMerge;
    }

    public void setGroupMerge(boolean groupMerge) {
        this.groupMerge = groupMerge;
    }

    public boolean isRowMerge() {
        return rowMerge;
    }

    public void setRowMerge(boolean rowMerge) {
        this.rowMerge = rowMerge;
    }

    public boolean isColumnMerge() {
        return columnMerge;
    }

    public void setColumnMerge(boolean columnMerge) {
        this.columnMerge = columnMerge;
    }

    public void setChartStyle(String chartStyle) {
        this.chartStyle = chartStyle;
    }


    public String getChartStyle() {
        return chartStyle;
    }

    public Map<String, Object> getChartAttr() {
        return chartAttr;
    }

    public void setChartAttr(Map<String, Object> chartAttr) {
        this.chartAttr = chartAttr;
    }

    public List<Map<String, Object>> getIndexes() {
        return indexes;
    }

    public void setIndexes(List<Map<String, Object>> indexes) {
        this.indexes = indexes;
    }

    public String getConditionId() {
        return conditionId;
    }

    public void setConditionId(String conditionId) {
        this.conditionId = conditionId;
    }
}
