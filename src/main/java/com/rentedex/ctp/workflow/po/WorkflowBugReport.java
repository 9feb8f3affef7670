package com.rentedex.ctp.workflow.po;

import com.rentedex.ctp.common.po.BasePO;

public class WorkflowBugReport extends BasePO {

    private Long startMemberId;
    private Long bugMemberId;
    private Integer bugType;

    public Long getStartMemberId() {
        return startMemberId;
    }

    public void setStartMemberId(Long startMemberId) {
        this.startMemberId = startMemberId;
    }

    public Long getBugMemberId() {
        return bugMemberId;
    }

    public void setBugMemberId(Long bugMemberId) {
        this.bugMemberId = bugMemberId;
    }

    public Integer getBugType() {
        return bugType;
    }

    public void setBugType(Integer bugType) {
        this.bugType = bugType;
    }

}
