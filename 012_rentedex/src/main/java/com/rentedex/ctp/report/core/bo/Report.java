/*
 * Mutable holder for one report: its ReportCfg, title, subtitle maps, DataSet and chart
 * collections, plus flags and a parameter map for where query conditions come from. Every object
 * field except params starts as a new empty instance, so getters return non-null values until a
 * setter is given null. Getters return the live objects, so callers that add to the returned lists
 * or maps change this report directly.
 */
package com.rentedex.ctp.report.core.bo;

import com.rentedex.ctp.report.chart.bo.Chart;
import com.rentedex.ctp.report.data.bo.DataSet;
import com.rentedex.ctp.report.design.po.ReportCfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Report {

    protected ReportCfg reportCfg = new ReportCfg();
    protected String title = "";
    protected List<Map<String,String>> subTitles = new ArrayList<Map<String,String>>();
    protected DataSet dataSet = new DataSet();
    //key为charts表id，value表示图类型
    protected Map    charts = new HashMap();

    /**
     * Package-private, unlike the other fields; it is separate from the chart list inside dataSet,
     * so filling one leaves the other as it was.
     */
    List<Chart> chartList = new ArrayList<>();

    //自定义条件来源方式
    protected boolean customConditionMode;
    //公用条件来源方式
    protected boolean commonConditionMode;
    //自定义条件集合
    protected Map    params;


    public ReportCfg getReportCfg()
    {
        return reportCfg;
    }
    public void setReportCfg(ReportCfg reportCfg)
    {
        this.reportCfg = reportCfg;
    }
    public String getTitle()
    {
        return title;
    }
    public void setTitle(String title)
    {
        this.title = title;
    }
    public DataSet getDataSet()
    {
        return dataSet;
    }
    public void setDataSet(DataSet dataSet)
    {
        this.dataSet = dataSet;
    }
    public List<Chart> getChartList() {
        return chartList;
    }

    public void setChartList(List<Chart> chartList) {
        this.chartList = chartList;
    }

    public List<Map<String, String>> getSubTitles() {
        return subTitles;
    }

    public void setSubTitles(List<Map<String, String>> subTitles) {
        this.subTitles = subTitles;
    }
    /**
     * Raw Map with no type parameters, so neither keys nor values are checked by the compiler; the
     * field comment above records what they are meant to hold.
     */
    public Map getCharts() {
        return charts;
    }
    public void setCharts(Map charts) {
        this.charts = charts;
    }
}
