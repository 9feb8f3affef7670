/*
 * Links one template to one organisation entry, recording the organisation's type string and who
 * created the link and when, as a plain BasePO data holder with getters, setters and a toString.
 */
package com.rentedex.cap4.template.po;

import com.rentedex.ctp.common.po.BasePO;

import java.sql.Timestamp;

public class CAPBusinessTemplateOrg extends BasePO {

    private static final long serialVersionUID = -8106416852875251L;
    private Long templateId;
    private Long orgId;
    private String orgType;
    private Timestamp createDate;
    private Long createMember;

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getOrgType() {
        return orgType;
    }

    public void setOrgType(String orgType) {
        this.orgType = orgType;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    /**
     * Keeps the Timestamp reference given, so later changes to that object show through this
     * field.
     */
    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }

    public Long getCreateMember() {
        return createMember;
    }

    public void setCreateMember(Long createMember) {
        this.createMember = createMember;
    }

    /**
     * Prints orgType without quotes, so a null type and the text "null" look the same; the
     * inherited id comes last.
     */
    @Override
    public String toString() {
        return "CAPBusinessTemplateOrg{" +
                "templateId=" + templateId +
                ", orgId=" + orgId +
                ", orgType=" + orgType +
                ", createDate=" + createDate +
                ", createMember=" + createMember +
                ", id=" + id +
                '}';
    }
}
