package com.rentedex.apps.agent.bo;

/**
 * A member or department an agent setting is limited to, as the pages see it.
 */
public class AgentScopeModel {

    private String entityType;
    private Long entityId;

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
