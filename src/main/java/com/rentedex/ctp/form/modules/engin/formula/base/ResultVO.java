package com.rentedex.ctp.form.modules.engin.formula.base;

import com.rentedex.ctp.common.i18n.ResourceUtil;

import java.io.Serializable;

/**
 * 公式元素校验的结果：是否通过、错误信息与错误码。带参数构造时 msg 是资源键，信息按参数取出。
 */
public class ResultVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String msg;
	private String errorCode;

	public ResultVO() {
	}

	public ResultVO(boolean success) {
		this.success = success;
	}

	public ResultVO(boolean success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	/** msg 为资源键、params 为其参数；params 为 null 时 msg 就是信息 */
	public ResultVO(boolean success, String msg, String[] params) {
		this.success = success;
		this.errorCode = msg;
		this.msg = params == null ? msg : ResourceUtil.getString(msg, (Object[]) params);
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

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
