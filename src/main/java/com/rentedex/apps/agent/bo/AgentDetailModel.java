package com.rentedex.apps.agent.bo;

/**
 * A template (entityId) of an application (app) an agent setting is limited to, as the pages see it.
 */
public class AgentDetailModel {

    private Integer app;
    private Long entityId;

    public Integer getApp() {
        return app;
    }

    public void setApp(Integer app) {
        this.app = app;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

}
