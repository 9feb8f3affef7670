/*
 * Iframe-based section template that carries a data map and two tip-date strings, and resolves to
 * the fixed key wfTemplateOverview. The dates are stored as plain strings with no parsing or
 * format check.
 */
package com.rentedex.ctp.portal.section.templete;

import java.util.Map;

public class WfOverviewSectionTemplete extends IframeTemplete {
    /**
     * Null until setData is called.
     */
    private Map<String, Object> data;
    private String scopeTipDate;
    private String endTipDate;

    public String getScopeTipDate() {
        return scopeTipDate;
    }

    public void setScopeTipDate(String scopeTipDate) {
        this.scopeTipDate = scopeTipDate;
    }

    public String getEndTipDate() {
        return endTipDate;
    }

    public void setEndTipDate(String endTipDate) {
        this.endTipDate = endTipDate;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    @Override
    public String getResolveFunction() {
        return "wfTemplateOverview";
    }
}
