package com.rentedex.ctp.common.encrypt;

/**
 * 加密、解密失败。
 */
public class CoderException extends Exception {
	private static final long serialVersionUID = 4373916342598730815L;

	public CoderException(String message) {
		super(message);
	}

	public CoderException(Throwable cause) {
		super(cause);
	}

	public CoderException(String message, Throwable cause) {
		super(message, cause);
	}
}
