/*
 * Stores a report's configuration as a string-keyed map. The constants name the keys, covering
 * title, filter and display fields, drill-through, row and column headers, statistics fields,
 * merge options, templates and data sources. The class adds no methods, so each value has whatever
 * type callers store under its key.
 */
package com.rentedex.ctp.report.engine.api.bo;

import java.util.HashMap;

public class ReportConfig extends HashMap<String,Object>  {
    private static final long serialVersionUID = -7494008719380025598L;


    /**
     * Each key string equals its constant name.
     */
    public static final String title="title";
    public static final String filterFields="filterFields";
    public static final String displayFields="displayFields";
    public static final String penetrate="penetrate";
    public static final String groupMerge="groupMerge";
    public static final String rowHeaders="rowHeaders";
    public static final String colHeaders="colHeaders";
    public static final String statsFields="statsFields";
    public static final String rowMerge = "rowMerge";
    public static final String columnMerge = "columnMerge";
    public static final String hasCustomTemplate = "hasCustomTemplate";
    public static final String mobileCustomTemplate = "mobileCustomTemplate";
    public static final String dataSourceNames = "dataSourceNames";
    public static final String designType = "designType";
    public static final String category = "category";
    public static final String columnMergeExclude = "columnMergeExclude";
    public static final String sysConUseOrgVar = "sysConUseOrgVar";
    public static final String lastModifyDate = "lastModifyDate";
}
