/*
 * Its constructors pass straight to BusinessException, taking no arguments, an i18n key with
 * arguments, or a plain message.
 */
package com.rentedex.ctp.report.exception;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * 在本模块处理流程中，用于流程性校验的异常。不带stackTrace。
 * 
 *
 */
public class SimpleReportException extends BusinessException {
	
	/**
	 * 减少堆栈性能损耗
	 * @see java.lang.Throwable#fillInStackTrace()
	 */
	@Override
	public synchronized Throwable fillInStackTrace() {
		// Returning this without calling the superclass skips walking the stack, so instances
		// carry no frames and logs show no trace.
		return this;
	}

    private static final long serialVersionUID = -2659948668372028138L;

    public SimpleReportException() {
        super();
    }

    public SimpleReportException(String i18nKey, Object... i18nArgs) {
        super(i18nKey,i18nArgs);
    }
    
    public SimpleReportException(String message) {
    	super(message);
    }

}
