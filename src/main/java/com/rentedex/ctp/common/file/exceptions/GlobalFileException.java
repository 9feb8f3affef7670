/*
 * Checked exception for file errors, built with no detail, with a message, or around a cause.
 */
package com.rentedex.ctp.common.file.exceptions;

/**
 * CTP 全局自定义文件异常
 *
 */
public class GlobalFileException extends Exception {

	private static final long serialVersionUID = 4247902885834161866L;

	public GlobalFileException() {
		super();
	}

	public GlobalFileException(String message) {
		super(message);
	}

	public GlobalFileException(Throwable cause) {
		super(cause);
	}
}
