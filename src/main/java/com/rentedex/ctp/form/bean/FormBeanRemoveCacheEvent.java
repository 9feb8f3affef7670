package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.event.Event;

/**
 * 表单编辑结束、编辑中的表单从缓存移除时发出的事件：表单 id 与编辑人。
 */
public class FormBeanRemoveCacheEvent extends Event {

	private static final long serialVersionUID = 1L;

	private Long formId;
	private Long userId;

	public FormBeanRemoveCacheEvent(Object source) {
		super(source);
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
}
