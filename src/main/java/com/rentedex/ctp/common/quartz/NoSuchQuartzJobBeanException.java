/*
 * Business exception tied to QuartzJob beans. Every constructor only forwards its arguments to
 * BusinessException.
 */
package com.rentedex.ctp.common.quartz;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * @see QuartzJob
 *
 */
public class NoSuchQuartzJobBeanException extends BusinessException {

	private static final long serialVersionUID = 3200277266576729772L;
	
	public NoSuchQuartzJobBeanException(){
        super();
    }
	
	public NoSuchQuartzJobBeanException(String message){
		super(message);
	}
	
	public NoSuchQuartzJobBeanException(Throwable cause){
		super(cause);
	}

	public NoSuchQuartzJobBeanException(String message, Throwable cause){
		super(message, cause);
	}
	
	/**
	 * A call with a single String resolves to the message constructor rather than this one.
	 * Error-code use needs at least one extra argument.
	 */
	public NoSuchQuartzJobBeanException(String errorCode, Object... errorArg){
		super(errorCode, errorArg);
	}
	
	public NoSuchQuartzJobBeanException(Throwable cause, String errorCode, Object... errorArgs) {
        super(cause, errorCode, errorArgs);
    }
}
