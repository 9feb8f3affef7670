/*
 * A plain value holder for one workflow trace entry: the workflow subject, the member who started
 * it and when, and the operator and time of an operation. It has no logic. Each setter stores the
 * reference it is given, so a Date passed in stays shared with the caller. Every field starts as
 * null.
 */
package com.rentedex.ctp.common.trace.vo;

import java.util.Date;

public class WorkflowTraceVO {
    
    /**
     * 流程标题
     */
    private String subject;
    
    /**
     * 流程发起人ID
     */
    private Long startMemeberId;
    
    /**
     * 流程发起时间
     */
    private Date startDate;
    
    /**
     * 流程操作人ID
     */
    private Long operationUserId;
    
    /**
     * 操作时间
     */
    private Date operationDate;

    
    
    public String getSubject() {
        return subject;
    }

    
    public void setSubject(String subject) {
        this.subject = subject;
    }

    
    public Long getStartMemeberId() {
        return startMemeberId;
    }

    
    public void setStartMemeberId(Long startMemeberId) {
        this.startMemeberId = startMemeberId;
    }

    
    public Date getStartDate() {
        return startDate;
    }

    
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    
    public Long getOperationUserId() {
        return operationUserId;
    }

    
    public void setOperationUserId(Long operationUserId) {
        this.operationUserId = operationUserId;
    }

    
    public Date getOperationDate() {
        return operationDate;
    }

    
    public void setOperationDate(Date operationDate) {
        this.operationDate = operationDate;
    }
    
    
}
