/*
 * Iframe-based ranking section template: it carries table header and body rows as lists of maps,
 * two tip-date strings and two key strings, and resolves to the fixed key wfRankTemplete. Every
 * field starts null, and the setters store whatever they receive without checks.
 */
package com.rentedex.ctp.portal.section.templete;

import java.util.List;
import java.util.Map;

public class WfRankSectionTemplete extends IframeTemplete {
    /**
     * Each row is a map; the header list and body list are kept separately, and nothing here ties
     * their shapes together.
     */
    private List<Map<String, Object>> tbody;
    private List<Map<String, Object>> thead;
    private String scopeTipDate;
    private String endTipDate;
    private String orderKey;
    private String memKey;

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

    public List<Map<String, Object>> getTbody() {
        return tbody;
    }

    public void setTbody(List<Map<String, Object>> tbody) {
        this.tbody = tbody;
    }

    public List<Map<String, Object>> getThead() {
        return thead;
    }

    public void setThead(List<Map<String, Object>> thead) {
        this.thead = thead;
    }

    @Override
    public String getResolveFunction() {
        return "wfRankTemplete";
    }

    public String getOrderKey() {
        return orderKey;
    }

    public void setOrderKey(String orderKey) {
        this.orderKey = orderKey;
    }

    public String getMemKey() {
        return memKey;
    }

    public void setMemKey(String memKey) {
        this.memKey = memKey;
    }
}
