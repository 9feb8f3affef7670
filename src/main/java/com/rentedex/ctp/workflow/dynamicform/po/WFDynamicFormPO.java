package com.rentedex.ctp.workflow.dynamicform.po;

import com.rentedex.ctp.common.po.BasePO;

public class WFDynamicFormPO extends BasePO {

    private String configs;
    private Long createUserId;
    private Long currentFormDefinitionId;
    private Long baseFormDefinitionId;
    private Long createDate;
    private Long modifyDate;
    private Long modifyUserId;
    private Integer sort;

    public String getConfigs() {
        return configs;
    }

    public void setConfigs(String configs) {
        this.configs = configs;
    }

    public Long getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(Long createUserId) {
        this.createUserId = createUserId;
    }

    public Long getCurrentFormDefinitionId() {
        return currentFormDefinitionId;
    }

    public void setCurrentFormDefinitionId(Long currentFormDefinitionId) {
        this.currentFormDefinitionId = currentFormDefinitionId;
    }

    public Long getBaseFormDefinitionId() {
        return baseFormDefinitionId;
    }

    public void setBaseFormDefinitionId(Long baseFormDefinitionId) {
        this.baseFormDefinitionId = baseFormDefinitionId;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public Long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public Long getModifyUserId() {
        return modifyUserId;
    }

    public void setModifyUserId(Long modifyUserId) {
        this.modifyUserId = modifyUserId;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

}
