package com.rentedex.ctp.common.template.po;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Date;

/**
 * An approver's record of a template approval (table ctp_template_approve_records): the approval
 * (templateApproveID), the opinion given and whether it was adopted (type: an Approve.Adopt key),
 * its status (1 done) and state (an affair StateEnum key).
 */
public class ApproveRecordsPO extends BasePO implements Serializable {

	private static final long serialVersionUID = 2687210353466013690L;

	private Long templateApproveID;
	private String approveName;
	private Integer type;
	private Integer version;
	private Integer status;
	private Integer state;
	private Long creater;
	private Date createDate;
	private Long modifier;
	private Date modifyDate;
	private String auditor;
	private String opinion;
	private Date releaseTime;
	private Boolean approve;
	private String remark;
	private Integer isDelete;

	public Long getTemplateApproveID() {
		return templateApproveID;
	}

	public void setTemplateApproveID(Long templateApproveID) {
		this.templateApproveID = templateApproveID;
	}

	public String getApproveName() {
		return approveName;
	}

	public void setApproveName(String approveName) {
		this.approveName = approveName;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Long getCreater() {
		return creater;
	}

	public void setCreater(Long creater) {
		this.creater = creater;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Long getModifier() {
		return modifier;
	}

	public void setModifier(Long modifier) {
		this.modifier = modifier;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getAuditor() {
		return auditor;
	}

	public void setAuditor(String auditor) {
		this.auditor = auditor;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public Date getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(Date releaseTime) {
		this.releaseTime = releaseTime;
	}

	public Boolean getApprove() {
		return approve;
	}

	public void setApprove(Boolean approve) {
		this.approve = approve;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(Integer isDelete) {
		this.isDelete = isDelete;
	}
}
