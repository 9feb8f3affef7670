/*
 * Base holder for a report result section: the report design id, the result map, the user's
 * condition list and the app category, shared by the statistics and chart templates that extend
 * it.
 */
package com.rentedex.ctp.portal.section.templete;

import java.util.List;
import java.util.Map;

public class VReportResultTemplete extends BaseSectionTemplete {

    private static final long serialVersionUID = 2390297872996317963L;

    @Override
    public String getResolveFunction() {
        // Returns null; subclasses such as VReportResultStatsTemplete override this to supply a
        // concrete key.
        return null;
    }

    private String designId;

    private Map<String, Object> reportResult;

    /**
     * Null until set; no default list is created here.
     */
    private List<Map<String, Object>> userConditions;

    private String appCategory;



    public String getDesignId() {
        return designId;
    }

    public void setDesignId(String designId) {
        this.designId = designId;
    }

    public Map<String, Object> getReportResult() {
        return reportResult;
    }

    public void setReportResult(Map<String, Object> reportResult) {
        this.reportResult = reportResult;
    }

    public List<Map<String, Object>> getUserConditions() {
        return userConditions;
    }


    public void setUserConditions(List<Map<String, Object>> userConditions) {
        this.userConditions = userConditions;
    }

    public String getAppCategory() {
        return appCategory;
    }

    public void setAppCategory(String appCategory) {
        this.appCategory = appCategory;
    }
}
