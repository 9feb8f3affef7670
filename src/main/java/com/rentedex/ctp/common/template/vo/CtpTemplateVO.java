package com.rentedex.ctp.common.template.vo;

import java.io.Serializable;

/**
 * A template as the workflow lists show it: its workflow, the form it fills (formId, 0 for
 * none), subject, category, owner, module (ApplicationCategoryEnum key), state and unit.
 */
public class CtpTemplateVO implements Serializable {

	private static final long serialVersionUID = -4850012269711306017L;

	private Long id;
	private Long workflowId;
	private Long formId;
	private String subject;
	private Long categoryId;
	private Long ownerId;
	private Integer moduleType;
	private Integer state;
	private Long orgAccountId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(Long workflowId) {
		this.workflowId = workflowId;
	}

	public Long getFormId() {
		return formId;
	}

	public void setFormId(Long formId) {
		this.formId = formId;
	}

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

	public Long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
	}

	public Integer getModuleType() {
		return moduleType;
	}

	public void setModuleType(Integer moduleType) {
		this.moduleType = moduleType;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Long getOrgAccountId() {
		return orgAccountId;
	}

	public void setOrgAccountId(Long orgAccountId) {
		this.orgAccountId = orgAccountId;
	}
}
