/*
 * Business exception for more than one job with the same name. Every constructor only forwards its
 * arguments to BusinessException.
 */
package com.rentedex.ctp.common.quartz;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * 存在多个相同名称的Job
 */
public class MutiQuartzJobNameException extends BusinessException {

	private static final long serialVersionUID = -2140970478129380476L;

	public MutiQuartzJobNameException(){
        super();
    }
	
	public MutiQuartzJobNameException(String message){
		super(message);
	}
	
	public MutiQuartzJobNameException(Throwable cause){
		super(cause);
	}

	public MutiQuartzJobNameException(String message, Throwable cause){
		super(message, cause);
	}
	
	/**
	 * A call with a single String picks the (String message) constructor, because Java prefers it
	 * over this varargs form. Pass at least one argument to use an error code.
	 */
	public MutiQuartzJobNameException(String errorCode, Object... errorArg){
		super(errorCode, errorArg);
	}
	
	public MutiQuartzJobNameException(Throwable cause, String errorCode, Object... errorArgs) {
        super(cause, errorCode, errorArgs);
    }
}
