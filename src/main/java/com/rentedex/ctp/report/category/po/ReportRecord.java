/*
 * Persistent report record holding a subject, module, category, related business and form ids,
 * type, owner and account, enable flag, platform, file size and timestamps. Its auth field keeps
 * the raw "TYPE|id,TYPE|id" text that ReportCategoryHelper also expands into ReportRecordAuth
 * rows. The helper saves the record before rewriting those rows, so the two stay in step.
 */
package com.rentedex.ctp.report.category.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * 报表记录
 */
public class ReportRecord extends BasePO {
    /**
     * Fixed so that serialized instances stay readable after compatible field changes; altering it
     * breaks deserialization of earlier data.
     */
    private static final long serialVersionUID = 1L;

    /* 记录主题 */
    private String            recordSubject;

    /* 记录模块 */
    private Integer           recordModule;

    /* 所属分类 */
    private Long              reportCategoryId;

    /* 关联业务ID */
    private Long              relatedId;

    /* 表单ID */
    private Long              formId;

    /* 记录类型 */
    private Integer           recordType;

    /* 授权对象 */
    private String            auth;

    /**
     * ReportCategoryHelper does not set this field; it refreshes only updateDate on each auth or
     * use-flag change.
     */
    private Date              createDate;

    private Date              updateDate;

    private Long              orgAccountId;

    /* 创建人 */
    private Long              createMember;

    /* 记录是否启用 */
    private Integer           useFlag;

    /* 用于记录平台（PC端，移动，微协同） */
    private Integer           platform;
    
    private Long              fileSize;

    public String getRecordSubject() {
        return recordSubject;
    }

    public void setRecordSubject(String recordSubject) {
        this.recordSubject = recordSubject;
    }

    public Integer getRecordModule() {
        return recordModule;
    }

    public void setRecordModule(Integer recordModule) {
        this.recordModule = recordModule;
    }

    public Integer getRecordType() {
        return recordType;
    }

    public void setRecordType(Integer recordType) {
        this.recordType = recordType;
    }

    public Long getReportCategoryId() {
        return reportCategoryId;
    }

    public void setReportCategoryId(Long reportCategoryId) {
        this.reportCategoryId = reportCategoryId;
    }

    public Long getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(Long relatedId) {
        this.relatedId = relatedId;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public String getAuth() {
        return auth;
    }

    /**
     * Setting this alone leaves the ReportRecordAuth rows untouched;
     * ReportCategoryHelper.updateReportRecordAuth sets it and rebuilds the rows together.
     */
    public void setAuth(String auth) {
        this.auth = auth;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    /**
     * ReportCategoryHelper sets this to the current time whenever it changes auth or useFlag.
     */
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Long getOrgAccountId() {
        return orgAccountId;
    }

    public void setOrgAccountId(Long orgAccountId) {
        this.orgAccountId = orgAccountId;
    }

    public Long getCreateMember() {
        return createMember;
    }

    public void setCreateMember(Long createMember) {
        this.createMember = createMember;
    }

    public Integer getUseFlag() {
        return useFlag;
    }

    /**
     * ReportCategoryHelper passes RecordUseFlag keys here, 0 for enabled and 1 for disabled.
     */
    public void setUseFlag(Integer useFlag) {
        this.useFlag = useFlag;
    }

    public Integer getPlatform() {
        return platform;
    }

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

}
