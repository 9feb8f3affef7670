/*
 * Unchecked exception with the four usual RuntimeException constructors, combining an optional
 * message and an optional cause.
 */
package com.rentedex.ctp.common.cache;

public class CacheAlreadyExistException extends RuntimeException {
	
	private static final long serialVersionUID = 4843468180258670220L;

	public CacheAlreadyExistException() {
		super();
	}

	public CacheAlreadyExistException(String message, Throwable cause) {
		super(message, cause);
	}

	public CacheAlreadyExistException(String message) {
		super(message);
	}

	public CacheAlreadyExistException(Throwable cause) {
		super(cause);
	}

}
