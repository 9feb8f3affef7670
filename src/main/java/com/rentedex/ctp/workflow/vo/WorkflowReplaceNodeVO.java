package com.rentedex.ctp.workflow.vo;


// generated-skeleton
public class WorkflowReplaceNodeVO {

    private String eleId;
    private String eleType;
    private String eleName;
    private Long accountId;

    public String getEleId() {
        return eleId;
    }

    public void setEleId(String eleId) {
        this.eleId = eleId;
    }

    public String getEleType() {
        return eleType;
    }

    public void setEleType(String eleType) {
        this.eleType = eleType;
    }

    public String getEleName() {
        return eleName;
    }

    public void setEleName(String eleName) {
        this.eleName = eleName;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    // TODO-VAR eleType e.g. 002_com/src/main/java/com/rentedex/ctp/workflow/vo/WorkflowReplaceVO.java:68: this.eleType = oldEleList.get(0).eleType;
}
