package com.rentedex.apps.agent.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * One template (entityId) of an application (app) that an agent setting is limited to.
 */
public class AgentDetail extends BasePO {

    private static final long serialVersionUID = 1L;

    private Long agentId;
    private Integer app;
    private Long entityId;

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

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
