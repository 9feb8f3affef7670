package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * 协同中表单操作触发的事件绑定记录：表单、表单数据、操作、协同与事件设置（XML）。
 */
public class FormOperationEventBind extends BasePO {

	private static final long serialVersionUID = 1L;

	private Long formId;
	private Long formAppmainId;
	private Long operationId;
	private Long recordId;
	private Long summaryId;
	private String eventBind;
	private Date createDate;

	public Long getFormId() {
		return formId;
	}

	public void setFormId(Long formId) {
		this.formId = formId;
	}

	public Long getFormAppmainId() {
		return formAppmainId;
	}

	public void setFormAppmainId(Long formAppmainId) {
		this.formAppmainId = formAppmainId;
	}

	public Long getOperationId() {
		return operationId;
	}

	public void setOperationId(Long operationId) {
		this.operationId = operationId;
	}

	public Long getRecordId() {
		return recordId;
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}

	public Long getSummaryId() {
		return summaryId;
	}

	public void setSummaryId(Long summaryId) {
		this.summaryId = summaryId;
	}

	public String getEventBind() {
		return eventBind;
	}

	public void setEventBind(String eventBind) {
		this.eventBind = eventBind;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
