package com.rentedex.v3x.common.ajax;

/**
 * AJAX 请求处理（AJAXService / AJAXResponse）中的错误。
 */
public class AJAXException extends Exception {

	private static final long serialVersionUID = 1L;

	public AJAXException(String message) {
		super(message);
	}

	public AJAXException(String message, Throwable cause) {
		super(message, cause);
	}

	public AJAXException(Throwable cause) {
		super(cause);
	}
}
