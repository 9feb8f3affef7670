package com.rentedex.ctp.rest.resources;

/**
 * 替换节点的调配参数：活动节点、流程实例与流程模板。
 */
public class RentedexBPMHandParam4ReplaceNode extends RentedexBPMHandParam {
    private String activityId;
    private String caseId;
    private String processId;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }
}
