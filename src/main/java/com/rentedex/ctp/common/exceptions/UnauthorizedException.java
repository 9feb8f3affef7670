/*
 * Validation exception whose only constructor passes status code 401 with the message to
 * ValidateException.
 */
package com.rentedex.ctp.common.exceptions;

/**
 * 在调用业务逻辑时，没有授权时抛出此异常
 */
public class UnauthorizedException extends ValidateException {

	private static final long serialVersionUID = -8154137250369219384L;

	public UnauthorizedException(String msg) {
		super(401,msg);
	}

}
