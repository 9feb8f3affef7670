package com.rentedex.ctp.portal.engine.po;

import com.rentedex.ctp.common.po.BasePO;

public class PageLayoutAuthPO extends BasePO {

    private Long layoutId;
    private String entityType;
    private Long entityId;
    private Integer custom;

    public Long getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(Long layoutId) {
        this.layoutId = layoutId;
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

    public Integer getCustom() {
        return custom;
    }

    public void setCustom(Integer custom) {
        this.custom = custom;
    }

}
