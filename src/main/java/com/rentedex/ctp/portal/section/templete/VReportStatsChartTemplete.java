/*
 * Chart form of the statistics template: it keeps the inherited table settings but stores chart
 * style and attributes in its own fields and resolves to its own key.
 */
package com.rentedex.ctp.portal.section.templete;

import java.util.Map;

public class VReportStatsChartTemplete extends VReportResultStatsTemplete {

    private static final long serialVersionUID = -694101257299126154L;

    public final static String temp_key = "vreportStatsChartTemplete";

    /**
     * These hide the parent's fields of the same names; the overridden accessors below read and
     * write only these.
     */
    private String chartStyle;
    private Map<String, Object> chartAttr;


    @Override
    public void setChartStyle(String chartStyle) {
        this.chartStyle = chartStyle;
    }


    @Override
    public String getChartStyle() {
        return chartStyle;
    }

    @Override
    public Map<String, Object> getChartAttr() {
        return chartAttr;
    }

    @Override
    public void setChartAttr(Map<String, Object> chartAttr) {
        this.chartAttr = chartAttr;
    }

    @Override
    public String getResolveFunction() {
        return temp_key;
    }
}
