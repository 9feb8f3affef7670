package com.rentedex.ctp.common.po.template;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;

/**
 * Who takes part in the workflows of a template (table ctp_template_org): an organisation
 * entity (orgType, orgId, orgName) in the role dataType (TemplateEnum.DataType ordinal:
 * auditor, consultant, informed ...) of the template templateId.
 */
public class CtpTemplateOrg extends BasePO implements Serializable {

	private static final long serialVersionUID = -1484302669402532911L;

	private Long templateId;
	private Integer dataType;
	private String orgType;
	private String orgId;
	private String orgName;

	public Long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public Integer getDataType() {
		return dataType;
	}

	public void setDataType(Integer dataType) {
		this.dataType = dataType;
	}

	public String getOrgType() {
		return orgType;
	}

	public void setOrgType(String orgType) {
		this.orgType = orgType;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
}
