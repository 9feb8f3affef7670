package com.rentedex.ctp.seeyonreport.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * 报表模板的授权：模板（moduleId）授权给谁（authType、authId）。
 */
public class ReportTemplateAuth extends BasePO {

	private static final long serialVersionUID = 1L;

	private Long moduleId;
	private Integer moduleType;
	private String authType;
	private Long authId;
	private Long orgAccountId;
	private Date createDate;

	public Long getModuleId() {
		return moduleId;
	}

	public void setModuleId(Long moduleId) {
		this.moduleId = moduleId;
	}

	public Integer getModuleType() {
		return moduleType;
	}

	public void setModuleType(Integer moduleType) {
		this.moduleType = moduleType;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public Long getAuthId() {
		return authId;
	}

	public void setAuthId(Long authId) {
		this.authId = authId;
	}

	public Long getOrgAccountId() {
		return orgAccountId;
	}

	public void setOrgAccountId(Long orgAccountId) {
		this.orgAccountId = orgAccountId;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
