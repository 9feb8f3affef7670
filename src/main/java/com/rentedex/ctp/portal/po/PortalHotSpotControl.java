package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * 门户模板的热点（皮肤样式）选择控制：对某模板，集团或单位（entityType + entityId）是否允许下级自选（allowChoose 1/0）、自定义（allowCustomize 1/0）。
 */
public class PortalHotSpotControl extends BasePO {

    private static final long serialVersionUID = 3306236637432862166L;

    private Long templateId;
    private String entityType;
    private Long entityId;
    private Integer allowChoose;
    private Integer allowCustomize;

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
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

    public Integer getAllowChoose() {
        return allowChoose;
    }

    public void setAllowChoose(Integer allowChoose) {
        this.allowChoose = allowChoose;
    }

    public Integer getAllowCustomize() {
        return allowCustomize;
    }

    /**
     * 是否允许下级自定义（1/0）
     */
    public void setAllowCustomize(Integer allowCustomize) {
        this.allowCustomize = allowCustomize;
    }
}
