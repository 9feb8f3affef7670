package com.rentedex.ctp.form.formreport.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * 报表另存（表 REPORT_SAVE）：用户把某个报表连同查询条件另存为自己的报表，reportInfo 为另存的设置。
 */
public class ReportSave extends BasePO {

	private static final long serialVersionUID = 6180862734190211530L;

	private String name;
	private Long reportId;
	private Long formId;
	private Long userId;
	private String reportInfo;
	private Integer deleteFlag = ReportDefinition.DELETE_FLAG_ENABLE;
	private Long createUser;
	private Date createDate;
	private Long updateUser;
	private Date updateDate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getReportId() {
		return reportId;
	}

	public void setReportId(Long reportId) {
		this.reportId = reportId;
	}

	public Long getFormId() {
		return formId;
	}

	public void setFormId(Long formId) {
		this.formId = formId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getReportInfo() {
		return reportInfo;
	}

	public void setReportInfo(String reportInfo) {
		this.reportInfo = reportInfo;
	}

	public Integer getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(Integer deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public Long getCreateUser() {
		return createUser;
	}

	public void setCreateUser(Long createUser) {
		this.createUser = createUser;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Long getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(Long updateUser) {
		this.updateUser = updateUser;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
}
