/*
 * A persistent withheld amount tied to a summary, form and record. It holds the other affected
 * field names, the amount, the creator, and create and update dates. It has only getters and
 * setters.
 */
package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

import java.math.BigDecimal;
import java.util.Date;

public class FormWithholding extends BasePO {

	//影响字段所属流程ID
	private Long _summaryId;
	//表单ID
	private Long _formId;
	//除此触发字段外的因此而影响的字段名：字段名|字段名
	private String _preparewriteFieldName;
	//数据id
	private Long _recordId;
	//预提值
	private BigDecimal _withholdingValue;

	//创建操作人ID
	private Long _createUserId;
	// 创建时间
	private Date _createDate;
	// 更新时间
	private Date _updateDate;

	/**
	 * There is only a no-arg constructor, so the id must be set afterwards through the inherited
	 * setId.
	 */
	public FormWithholding() {
		initialize();
	}

	protected void initialize() {

	}

	public Long getSummaryId() {
		return _summaryId;
	}

	public void setSummaryId(Long _summaryId) {
		this._summaryId = _summaryId;
	}

	public Long getFormId() {
		return _formId;
	}

	public void setFormId(Long _formId) {
		this._formId = _formId;
	}
	
	/**
	 * The names are one bar-separated string, such as "a|b", and callers split and join it
	 * themselves.
	 */
	public String getPreparewriteFieldName() {
		return _preparewriteFieldName;
	}

	public void setPreparewriteFieldName(String _preparewriteFieldName) {
		this._preparewriteFieldName = _preparewriteFieldName;
	}

	public Long getRecordId() {
		return _recordId;
	}

	public void setRecordId(Long _recordId) {
		this._recordId = _recordId;
	}

	/**
	 * BigDecimal.equals also compares scale, so 1.0 and 1.00 differ; compare amounts with
	 * compareTo.
	 */
	public BigDecimal getWithholdingValue() {
		return _withholdingValue;
	}

	public void setWithholdingValue(BigDecimal _withholdingValue) {
		this._withholdingValue = _withholdingValue;
	}

	public Long getCreateUserId() {
		return _createUserId;
	}

	public void setCreateUserId(Long _createUserId) {
		this._createUserId = _createUserId;
	}

	/**
	 * Create and update dates are not stamped here, so callers set both.
	 */
	public Date getCreateDate() {
		return _createDate;
	}

	public void setCreateDate(Date _createDate) {
		this._createDate = _createDate;
	}

	public Date getUpdateDate() {
		return _updateDate;
	}

	public void setUpdateDate(Date _updateDate) {
		this._updateDate = _updateDate;
	}
}
