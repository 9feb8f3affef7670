/*
 * Persistent record tying a template id to an authority type and a string value, plus a creation
 * date. Both constructors end by calling the empty initialize hook, and the accessors are plain.
 */
package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * 表示模板业务相关权限记录表
 */
public class CtpTemplateRelationAuth extends BasePO {

	private Long _templateId;

	/**
	 * Tells how _authValue, which is stored as free text, is to be read.
	 */
	private Integer _authType;

	private String _authValue;

	private Date _createDate;

	public CtpTemplateRelationAuth() {
		initialize();
	}

	public CtpTemplateRelationAuth(Long _id) {
		this.setId(_id);
		initialize();
	}

	protected void initialize() {
	}

	public Long getTemplateId() {
		return this._templateId;
	}

	public void setTemplateId(Long _templateId) {
		this._templateId = _templateId;
	}

	public Integer getAuthType() {
		return this._authType;
	}

	public void setAuthType(Integer _authType) {
		this._authType = _authType;
	}

	public String getAuthValue() {
		return this._authValue;
	}

	public void setAuthValue(String _authValue) {
		this._authValue = _authValue;
	}

	public Date getCreateDate() {
		return this._createDate;
	}

	public void setCreateDate(Date _createDate) {
		this._createDate = _createDate;
	}

}
