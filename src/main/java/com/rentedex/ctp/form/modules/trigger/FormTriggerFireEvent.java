package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.form.bean.FormBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 触发表单触发设置的事件（提交后异步执行）：表单、模块类型与 id、主数据 id 与参数。
 */
public class FormTriggerFireEvent extends Event {

	private static final long serialVersionUID = 1L;

	private FormBean formBean;
	private Integer moduleType;
	private Long moduleId;
	private Long masterId;
	private Map<String, Object> param = new HashMap<String, Object>();

	public FormTriggerFireEvent(Object source) {
		super(source);
	}

	public FormBean getFormBean() {
		return formBean;
	}

	public void setFormBean(FormBean formBean) {
		this.formBean = formBean;
	}

	public Integer getModuleType() {
		return moduleType;
	}

	public void setModuleType(Integer moduleType) {
		this.moduleType = moduleType;
	}

	public Long getModuleId() {
		return moduleId;
	}

	public void setModuleId(Long moduleId) {
		this.moduleId = moduleId;
	}

	public Long getMasterId() {
		return masterId;
	}

	public void setMasterId(Long masterId) {
		this.masterId = masterId;
	}

	public Map<String, Object> getParam() {
		return param;
	}

	public void setParam(Map<String, Object> param) {
		this.param = param;
	}
}
