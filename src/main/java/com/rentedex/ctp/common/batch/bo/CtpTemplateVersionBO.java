package com.rentedex.ctp.common.batch.bo;

import java.io.Serializable;
import java.util.Date;

/**
 * A template version awaiting approval as the lists show it (from TemplateApprovePO by
 * ApproveTemplateUtils): version and release time as text, the approval type and its name,
 * whether it must be audited, the auditors' names, and the form application it belongs to.
 */
public class CtpTemplateVersionBO implements Serializable {

	private static final long serialVersionUID = 6052707004185934405L;

	private Long id;
	private String approveName;
	private String version;
	private String releaseTime;
	private Integer type;
	private String typeName;
	private String approve;
	private String auditor;
	private String remark;
	private Date createDate;
	private Date modifyDate;
	private Long formAppId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getApproveName() {
		return approveName;
	}

	public void setApproveName(String approveName) {
		this.approveName = approveName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getApprove() {
		return approve;
	}

	public void setApprove(String approve) {
		this.approve = approve;
	}

	public String getAuditor() {
		return auditor;
	}

	public void setAuditor(String auditor) {
		this.auditor = auditor;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public Long getFormAppId() {
		return formAppId;
	}

	public void setFormAppId(Long formAppId) {
		this.formAppId = formAppId;
	}
}
