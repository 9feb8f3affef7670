package com.rentedex.ctp.workflow.po;

import java.sql.Timestamp;
import com.rentedex.ctp.common.po.BasePO;

public class ProcessTemplete extends BasePO {

    private String workflow;
    private Long appId;
    private Long batchId;
    private String createUser;
    private Long oldTemplateId;
    private String processName;
    private String workflowRule;
    private Timestamp createDate;
    private Integer state;

    public String getWorkflow() {
        return workflow;
    }

    public void setWorkflow(String workflow) {
        this.workflow = workflow;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public Long getBatchId() {
        return batchId;
    }

    public void setBatchId(Long batchId) {
        this.batchId = batchId;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public Long getOldTemplateId() {
        return oldTemplateId;
    }

    public void setOldTemplateId(Long oldTemplateId) {
        this.oldTemplateId = oldTemplateId;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getWorkflowRule() {
        return workflowRule;
    }

    public void setWorkflowRule(String workflowRule) {
        this.workflowRule = workflowRule;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

}
