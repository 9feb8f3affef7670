package com.rentedex.cap4.form.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表单操作前检查的结果：是否可以继续、提示信息，以及逐条的提示（哪个表单的哪项设置受影响）。
 */
public class ResultInfoVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String msg;
	private List<Map<String, Object>> tipsInfo = new ArrayList<Map<String, Object>>();

	public ResultInfoVO(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<Map<String, Object>> getTipsInfo() {
		return tipsInfo;
	}

	public void addTipsInfo(Map<String, Object> tips) {
		tipsInfo.add(tips);
	}
}
