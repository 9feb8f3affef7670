package com.rentedex.apps.agent.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * One member or department (entityType, entityId) whose affairs an agent setting is limited to.
 */
public class AgentScope extends BasePO {

    private static final long serialVersionUID = 1L;

    private Long agentId;
    private String entityType;
    private Long entityId;

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

}
