package com.rentedex.apps.agent.po;

import com.rentedex.ctp.common.po.BasePO;
import java.sql.Timestamp;
import java.util.List;

/**
 * An agent setting (代理, table v3x_agent): member agentToId deals with the affairs of member agentId
 * from startDate to endDate, for the applications flagged in agentOption (see
 * AffairAgentMangagerImpl.getAppByAgentOption), limited to the templates in agentDetails and the
 * people in agentScopes.
 */
public class Agent extends BasePO {

    private static final long serialVersionUID = 1L;

    private Long agentId;
    private Long agentToId;
    private String agentOption;
    private Integer agentType;
    private Timestamp startDate;
    private Timestamp endDate;
    private Timestamp createDate;
    private Boolean cancelFlag;
    private Timestamp cancelDate;
    private Boolean agentRemind;
    private Boolean agentToRemind;
    private Integer agentOperation;
    private List<AgentDetail> agentDetails;
    private List<AgentScope> agentScopes;

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    public Long getAgentToId() {
        return agentToId;
    }

    public void setAgentToId(Long agentToId) {
        this.agentToId = agentToId;
    }

    public String getAgentOption() {
        return agentOption;
    }

    public void setAgentOption(String agentOption) {
        this.agentOption = agentOption;
    }

    public Integer getAgentType() {
        return agentType;
    }

    public void setAgentType(Integer agentType) {
        this.agentType = agentType;
    }

    public Timestamp getStartDate() {
        return startDate;
    }

    public void setStartDate(Timestamp startDate) {
        this.startDate = startDate;
    }

    public Timestamp getEndDate() {
        return endDate;
    }

    public void setEndDate(Timestamp endDate) {
        this.endDate = endDate;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }

    public Boolean getCancelFlag() {
        return cancelFlag;
    }

    public void setCancelFlag(Boolean cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    public Timestamp getCancelDate() {
        return cancelDate;
    }

    public void setCancelDate(Timestamp cancelDate) {
        this.cancelDate = cancelDate;
    }

    public Boolean getAgentRemind() {
        return agentRemind;
    }

    public void setAgentRemind(Boolean agentRemind) {
        this.agentRemind = agentRemind;
    }

    public Boolean getAgentToRemind() {
        return agentToRemind;
    }

    public void setAgentToRemind(Boolean agentToRemind) {
        this.agentToRemind = agentToRemind;
    }

    public Integer getAgentOperation() {
        return agentOperation;
    }

    public void setAgentOperation(Integer agentOperation) {
        this.agentOperation = agentOperation;
    }

    public List<AgentDetail> getAgentDetails() {
        return agentDetails;
    }

    public void setAgentDetails(List<AgentDetail> agentDetails) {
        this.agentDetails = agentDetails;
    }

    public List<AgentScope> getAgentScopes() {
        return agentScopes;
    }

    public void setAgentScopes(List<AgentScope> agentScopes) {
        this.agentScopes = agentScopes;
    }

}
