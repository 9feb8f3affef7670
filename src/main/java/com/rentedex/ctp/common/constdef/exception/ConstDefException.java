/*
 * Business exception that carries one of the constant-definition error messages, optionally with a
 * cause, passed straight to BusinessException.
 */
package com.rentedex.ctp.common.constdef.exception;

import com.rentedex.ctp.common.exceptions.BusinessException;

public class ConstDefException extends BusinessException {

	/**
	 * 自定义异常, 仅提供错误消息功能
	 */
	private static final long serialVersionUID = 1L;
	
	public ConstDefException(String message) {
		super(message);
	}
	
	public ConstDefException(String message, Throwable cause) {
		super(message, cause);
	}

}
