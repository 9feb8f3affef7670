/*
 * Unchecked exception for a cache that cannot be found, offering the four usual RuntimeException
 * constructor forms so callers need not declare it.
 */
package com.rentedex.ctp.common.cache;

public class NoSuchCacheException extends RuntimeException {
	private static final long serialVersionUID = 4843468180258670220L;

	public NoSuchCacheException() {
		super();
	}

	public NoSuchCacheException(String message, Throwable cause) {
		super(message, cause);
	}

	public NoSuchCacheException(String message) {
		super(message);
	}

	public NoSuchCacheException(Throwable cause) {
		super(cause);
	}

}
