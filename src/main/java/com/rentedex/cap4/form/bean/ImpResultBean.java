package com.rentedex.cap4.form.bean;

import java.io.Serializable;

/**
 * 导入一个字段值的转换结果：转换后的值、是否成功与错误信息。
 */
public class ImpResultBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object result;
	private boolean state = true;
	private String errorMsg;

	public ImpResultBean(Object result) {
		this.result = result;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
