package com.rentedex.ctp.form.vo;

import java.io.Serializable;

/**
 * 触发事件的记录：时间、触发名与类型、来源表单与数据、目标表单。
 */
public class FormTriggerEventVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String createTime;
	private String triggerName;
	private String triggerType;
	private String formName;
	private String dataName;
	private String tarFormName;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTriggerName() {
		return triggerName;
	}

	public void setTriggerName(String triggerName) {
		this.triggerName = triggerName;
	}

	public String getTriggerType() {
		return triggerType;
	}

	public void setTriggerType(String triggerType) {
		this.triggerType = triggerType;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getTarFormName() {
		return tarFormName;
	}

	public void setTarFormName(String tarFormName) {
		this.tarFormName = tarFormName;
	}
}
