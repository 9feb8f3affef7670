package com.rentedex.ctp.form.base.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 表单操作的结果：是否成功、信息与信息的参数。
 */
public class ResultVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String msg;
	private List<String> param;

	public ResultVO() {
	}

	public ResultVO(boolean success) {
		this.success = success;
	}

	public ResultVO(boolean success, String msg, List<String> param) {
		this.success = success;
		this.msg = msg;
		this.param = param;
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

	public List<String> getParam() {
		return param;
	}

	public void setParam(List<String> param) {
		this.param = param;
	}
}
