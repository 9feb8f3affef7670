package com.rentedex.ctp.workflow.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

public class WorkflowBugReport extends BasePO {

    private Long startMemberId;
    private Long bugMemberId;
    private Integer bugType;
    private Integer state;
    private Long memberId;
    private Long orgAccountId;
    private Integer app;
    private String subject;
    private Date startDate;
    private Date bugReportDate;
    private Long summaryId;
    private Long affairId;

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

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public Long getOrgAccountId() {
        return orgAccountId;
    }

    public void setOrgAccountId(Long orgAccountId) {
        this.orgAccountId = orgAccountId;
    }

    public Integer getApp() {
        return app;
    }

    public void setApp(Integer app) {
        this.app = app;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getBugReportDate() {
        return bugReportDate;
    }

    public void setBugReportDate(Date bugReportDate) {
        this.bugReportDate = bugReportDate;
    }

    public Long getSummaryId() {
        return summaryId;
    }

    public void setSummaryId(Long summaryId) {
        this.summaryId = summaryId;
    }

    public Long getAffairId() {
        return affairId;
    }

    public void setAffairId(Long affairId) {
        this.affairId = affairId;
    }

}
