package com.rentedex.ctp.workflow.po;

import java.util.Date;
import com.rentedex.ctp.common.po.BasePO;

public class SubProcessSetting extends BasePO {

    private String triggerCondition;
    private String newflowSender;
    private String conditionTitle;
    private String subject;
    private Long templeteId;
    private String nodeId;
    private Long newflowTempleteId;
    private String conditionBase;
    private boolean isForce;
    private Integer flowRelateType;
    private boolean isCanViewByMainFlow;
    private boolean isCanViewMainFlow;
    private Date createTime;

    public String getTriggerCondition() {
        return triggerCondition;
    }

    public void setTriggerCondition(String triggerCondition) {
        this.triggerCondition = triggerCondition;
    }

    public String getNewflowSender() {
        return newflowSender;
    }

    public void setNewflowSender(String newflowSender) {
        this.newflowSender = newflowSender;
    }

    public String getConditionTitle() {
        return conditionTitle;
    }

    public void setConditionTitle(String conditionTitle) {
        this.conditionTitle = conditionTitle;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Long getTempleteId() {
        return templeteId;
    }

    public void setTempleteId(Long templeteId) {
        this.templeteId = templeteId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public Long getNewflowTempleteId() {
        return newflowTempleteId;
    }

    public void setNewflowTempleteId(Long newflowTempleteId) {
        this.newflowTempleteId = newflowTempleteId;
    }

    public String getConditionBase() {
        return conditionBase;
    }

    public void setConditionBase(String conditionBase) {
        this.conditionBase = conditionBase;
    }

    public boolean getIsForce() {
        return isForce;
    }

    public void setIsForce(boolean isForce) {
        this.isForce = isForce;
    }

    public Integer getFlowRelateType() {
        return flowRelateType;
    }

    public void setFlowRelateType(Integer flowRelateType) {
        this.flowRelateType = flowRelateType;
    }

    public boolean getIsCanViewByMainFlow() {
        return isCanViewByMainFlow;
    }

    public void setIsCanViewByMainFlow(boolean isCanViewByMainFlow) {
        this.isCanViewByMainFlow = isCanViewByMainFlow;
    }

    public boolean getIsCanViewMainFlow() {
        return isCanViewMainFlow;
    }

    public void setIsCanViewMainFlow(boolean isCanViewMainFlow) {
        this.isCanViewMainFlow = isCanViewMainFlow;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

}
