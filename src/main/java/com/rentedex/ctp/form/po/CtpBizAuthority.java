/*
 * Persistent record that links a business configuration id to one scope, given as a type and an
 * id, with plain accessors.
 */
package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * 表单业务权限信息记录表
 */
public class CtpBizAuthority extends BasePO {
	private Long _bizConfigId;
	/**
	 * 表示作用域类型(一般为部门类型)
	 */
	private Integer _scopeType;
	/**
	 * 表示作用域id(一般为部门ID)
	 */
	private Long _scopeId;

	public CtpBizAuthority() {
		initialize();
	}

	/**
	 * Sets the id before running the initialize hook.
	 */
	public CtpBizAuthority(Long _id) {
		this.setId(_id);
		initialize();
	}

	/**
	 * Empty hook run by both constructors.
	 */
	protected void initialize() {
	}

	public Long getBizConfigId() {
		return this._bizConfigId;
	}

	public void setBizConfigId(Long _bizConfigId) {
		this._bizConfigId = _bizConfigId;
	}

	public Integer getScopeType() {
		return this._scopeType;
	}

	public void setScopeType(Integer _scopeType) {
		this._scopeType = _scopeType;
	}

	public Long getScopeId() {
		return this._scopeId;
	}

	public void setScopeId(Long _scopeId) {
		this._scopeId = _scopeId;
	}

}
