package com.rentedex.ctp.form.biz.exception;

/**
 * 业务配置（应用包导入、表单设计）中的业务异常，与 BusinessException 分开捕获；消息即错误码，getErrorCode 取出。
 */
public class BizException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	public BizException(String errorCode) {
		super(errorCode);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
