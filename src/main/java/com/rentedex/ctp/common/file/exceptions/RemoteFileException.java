/*
 * Unchecked exception that CtpFile throws when a handler call fails with IOException or an
 * operation is refused in remote mode.
 */
package com.rentedex.ctp.common.file.exceptions;

/**
 * CTP OSS文件异常
 */
public class RemoteFileException extends RuntimeException {

	private static final long serialVersionUID = -5941071848706278542L;

	public RemoteFileException() {
		super();
	}

	public RemoteFileException(String message) {
		super(message);
	}

	public RemoteFileException(Throwable cause) {
		super(cause);
	}
}
