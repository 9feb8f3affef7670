/*
 * Unchecked exception for single sign-on errors, carrying only a message.
 */
package com.rentedex.ctp.user.exception;

/**
 * 单点登录异常类
 */
public class CtpUserSpiSsoException extends RuntimeException {
	public CtpUserSpiSsoException(String msg) {
		super(msg);
	}
}
