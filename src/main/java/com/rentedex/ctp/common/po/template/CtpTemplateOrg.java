package com.rentedex.ctp.common.po.template;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;

/**
 * Who may use a template (table ctp_template_org): an organisation entity (orgType, orgId) of
 * the template templateId.
 */
public class CtpTemplateOrg extends BasePO implements Serializable {

	private static final long serialVersionUID = -1484302669402532911L;

	private Long templateId;
	private String orgType;
	private Long orgId;

	public Long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public String getOrgType() {
		return orgType;
	}

	public void setOrgType(String orgType) {
		this.orgType = orgType;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}
}
