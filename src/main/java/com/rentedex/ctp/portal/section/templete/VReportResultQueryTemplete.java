/*
 * Holds the inputs and outcome of a report result query for a portal section: the design and
 * condition ids, the user's condition list, the app category, the result map, and a success flag
 * with a message. It has the same fields as VReportResultTemplete but extends BaseSectionTemplete
 * directly, so it is not an instance of that class.
 */
package com.rentedex.ctp.portal.section.templete;

import java.util.List;
import java.util.Map;

public class VReportResultQueryTemplete extends BaseSectionTemplete {

    private static final long serialVersionUID = -5401945837482673808L;

    @Override
    public String getResolveFunction() {
        // Fixed key; unlike VReportResultTemplete, which returns null, this template names its own
        // resolve function.
        return "vReportResultQueryTemplete";
    }

    private String designId;
    private List<Map<String, Object>> userConditions;

    private Map<String, Object> reportResult;

    private String appCategory;

    /**
     * Defaults to true, so a query only reads as failed once setSuccess(false) is called; msg
     * stays null unless set.
     */
    private boolean success = true;

    private String msg;

    private String conditionId;


    public String getDesignId() {
        return designId;
    }

    public void setDesignId(String designId) {
        this.designId = designId;
    }

    public List<Map<String, Object>> getUserConditions() {
        return userConditions;
    }

    public void setUserConditions(List<Map<String, Object>> userConditions) {
        this.userConditions = userConditions;
    }

    public Map<String, Object> getReportResult() {
        return reportResult;
    }

    public void setReportResult(Map<String, Object> reportResult) {
        this.reportResult = reportResult;
    }

    public String getAppCategory() {
        return appCategory;
    }

    public void setAppCategory(String appCategory) {
        this.appCategory = appCategory;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getConditionId() {
		return conditionId;
	}

	public void setConditionId(String conditionId) {
		this.conditionId = conditionId;
	}
}
