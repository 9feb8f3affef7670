/*
 * Links one role string to one supervision template id as a serializable bean. Both fields start
 * null, and the setters store values without checks.
 */
package com.rentedex.ctp.common.po.supervise;

public class CtpSuperviseTemplateRole extends com.rentedex.ctp.common.po.BasePO implements java.io.Serializable {
	//角色
	private java.lang.String _role;
	//督办模板ID
	private java.lang.Long _superviseTemplateId;
	public CtpSuperviseTemplateRole() {
		this.initialize();
	}
	
	/**
	 * Sets the id before calling initialize, so an overriding hook can read it.
	 */
	public CtpSuperviseTemplateRole(java.lang.Long _id) {
		this.setId(_id);
		this.initialize();
	}
	
	protected void initialize() {}
	
	/**
	 * @return  角色
	 */
	public java.lang.String getRole() {
		return this._role;
	}

	/**
	 * 设置
	 * @param _role  角色
	 */
	public void setRole(java.lang.String _role) {
		this._role = _role;
	}
	
	/**
	 * @return  督办模板ID
	 */
	public java.lang.Long getSuperviseTemplateId() {
		return this._superviseTemplateId;
	}

	/**
	 * 设置
	 * @param _superviseTemplateId  督办模板ID
	 */
	public void setSuperviseTemplateId(java.lang.Long _superviseTemplateId) {
		this._superviseTemplateId = _superviseTemplateId;
	}
	
}
