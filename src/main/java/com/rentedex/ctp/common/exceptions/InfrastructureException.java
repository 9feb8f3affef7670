package com.rentedex.ctp.common.exceptions;

/**
 * 基础设施（参数转换、资源加载、数据访问等）的非受检异常。
 */
public class InfrastructureException extends RuntimeException {
	private static final long serialVersionUID = -3141862497542785398L;

	public InfrastructureException() {
		super();
	}

	public InfrastructureException(String message) {
		super(message);
	}

	public InfrastructureException(Throwable cause) {
		super(cause);
	}

	public InfrastructureException(String message, Throwable cause) {
		super(message, cause);
	}
}
