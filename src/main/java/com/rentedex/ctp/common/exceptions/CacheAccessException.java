/*
 * Unchecked exception holding only a message, so callers need not declare it.
 */
package com.rentedex.ctp.common.exceptions;

/**
 * 非业务异常
 * 操作缓存是失败抛出
 */
public class CacheAccessException extends RuntimeException {
	
	private static final long serialVersionUID = 501335372823248277L;

	public CacheAccessException(String msg) {
		super(msg);
	}
	
}
