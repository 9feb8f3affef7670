/*
 * Unchecked exception carrying only a message, so code that throws it need not declare it.
 */
package com.rentedex.ctp.report.engine.excptions;

public class ValidateException extends RuntimeException {
	private static final long serialVersionUID = -575445849705611884L;
	public ValidateException(String message) {
		super(message);
	}
}
