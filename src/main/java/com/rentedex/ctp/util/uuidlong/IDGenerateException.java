/*
 * Unchecked exception for failed id generation, thrown for example by IDBitsAllocator.allocate
 * when the delta outgrows its bits.
 */
package com.rentedex.ctp.util.uuidlong;

public class IDGenerateException extends RuntimeException {
	
	private static final long serialVersionUID = -27048199131316992L;

	public IDGenerateException() {
		super();
	}

	public IDGenerateException(String message, Throwable cause) {
		super(message, cause);
	}

	public IDGenerateException(String message) {
		super(message);
	}

	/**
	 * The message is built with String.format, so placeholders must match args.
	 */
	public IDGenerateException(String msgFormat, Object... args) {
		super(String.format(msgFormat, args));
	}

	public IDGenerateException(Throwable cause) {
		super(cause);
	}

}
