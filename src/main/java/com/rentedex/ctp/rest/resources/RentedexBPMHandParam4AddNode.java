package com.rentedex.ctp.rest.resources;

/**
 * 新增动态节点的调配参数：工作项、新增类型（0-并发子节点 1-串行子节点 2-父节点 3-同级节点）、
 * 调配类型（1直接提交，0获取定义xml）。
 */
public class RentedexBPMHandParam4AddNode extends RentedexBPMHandParam {
    private String workitemId;
    private String changeType;
    private String submitType;

    public String getWorkitemId() {
        return workitemId;
    }

    public void setWorkitemId(String workitemId) {
        this.workitemId = workitemId;
    }

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public String getSubmitType() {
        return submitType;
    }

    public void setSubmitType(String submitType) {
        this.submitType = submitType;
    }
}
