/*
 * Business exception with four constructors that pass their arguments unchanged to the inherited
 * ones: no arguments, a cause, an error code with format arguments, or a cause with code and
 * arguments.
 */
package com.rentedex.v3x.common.exceptions;

import com.rentedex.ctp.common.exceptions.BusinessException;

public class MessageException extends BusinessException{
	private static final long serialVersionUID = 1L;
	public MessageException() {
		super();
	}
	public MessageException(Throwable cause) {
		super(cause);
	}
	public MessageException(String errorCode, Object... errorArgs) {
		super(errorCode, errorArgs);
	}
	public MessageException(Throwable cause, String errorCode, Object ... errorArgs) {
		super(cause, errorCode, errorArgs);
	}

}
