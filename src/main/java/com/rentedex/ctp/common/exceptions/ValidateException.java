package com.rentedex.ctp.common.exceptions;

/**
 * 请求没有通过校验（参数、权限、资源是否存在等），带一个 HTTP 风格的状态码，缺省 400。
 */
public class ValidateException extends RuntimeException {
	private static final long serialVersionUID = 5215672489916312746L;

	private final int code;

	public ValidateException(String message) {
		this(400, message);
	}

	public ValidateException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
