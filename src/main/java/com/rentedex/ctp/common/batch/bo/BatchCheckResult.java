/*
 * Carries one batch check outcome: an allowed flag, a reason message and an untyped form object.
 */
package com.rentedex.ctp.common.batch.bo;

public class BatchCheckResult {
	/**
	 * Starts true, so a result left untouched reports the operation as allowed.
	 */
	private boolean isAllowed = true;// 是否允许此操作
	private String msg;// 不可操作原因
	
	private Object formData;//表单实体
	
	
	public Object getFormData() {
		return formData;
	}

	public void setFormData(Object formData) {
		this.formData = formData;
	}

	public boolean isAllowed() {
		return isAllowed;
	}

	public void setAllowed(boolean isAllowed) {
		this.isAllowed = isAllowed;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
