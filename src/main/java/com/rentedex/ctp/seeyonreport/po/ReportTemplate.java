package com.rentedex.ctp.seeyonreport.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * 报表平台的报表模板：标题、分类、模板文件（目录与文件名）、查询条件、所有者与状态。
 */
public class ReportTemplate extends BasePO {

	private static final long serialVersionUID = 1L;

	private String subject;
	private Long categoryId;
	private String cptFiledir;
	private String cptFilename;
	private String conditionInfo;
	private String conditionHtml;
	private String description;
	private Long memberId;
	private Long modifyMemberId;
	private Long orgAccountId;
	private Integer moduleType;
	private Integer type;
	private Integer state;
	private Integer sort;
	private Boolean isSystem;
	private Boolean isDelete;
	private Date createDate;
	private Date modifyDate;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public String getCptFiledir() {
		return cptFiledir;
	}

	public void setCptFiledir(String cptFiledir) {
		this.cptFiledir = cptFiledir;
	}

	public String getCptFilename() {
		return cptFilename;
	}

	public void setCptFilename(String cptFilename) {
		this.cptFilename = cptFilename;
	}

	public String getConditionInfo() {
		return conditionInfo;
	}

	public void setConditionInfo(String conditionInfo) {
		this.conditionInfo = conditionInfo;
	}

	public String getConditionHtml() {
		return conditionHtml;
	}

	public void setConditionHtml(String conditionHtml) {
		this.conditionHtml = conditionHtml;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public Long getModifyMemberId() {
		return modifyMemberId;
	}

	public void setModifyMemberId(Long modifyMemberId) {
		this.modifyMemberId = modifyMemberId;
	}

	public Long getOrgAccountId() {
		return orgAccountId;
	}

	public void setOrgAccountId(Long orgAccountId) {
		this.orgAccountId = orgAccountId;
	}

	public Integer getModuleType() {
		return moduleType;
	}

	public void setModuleType(Integer moduleType) {
		this.moduleType = moduleType;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public Boolean getIsSystem() {
		return isSystem;
	}

	public void setIsSystem(Boolean isSystem) {
		this.isSystem = isSystem;
	}

	public Boolean getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(Boolean isDelete) {
		this.isDelete = isDelete;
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
}
