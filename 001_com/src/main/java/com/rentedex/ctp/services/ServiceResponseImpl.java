/*
 * Response holder with no setters, built through the static getInstance factories. Success
 * responses carry a result, errNumber 0 and a null message. Responses built from
 * OAInterfaceException or ServiceException carry result -1 with that exception's code and message.
 * The (errNumber, errMsg) factory leaves result at 0.
 */
package com.rentedex.ctp.services;

import com.rentedex.oainterface.common.OAInterfaceException;

public class ServiceResponseImpl implements ServiceResponse {
	private long result;

	public static ServiceResponse getInstance(OAInterfaceException e){
		return new ServiceResponseImpl(e);
	}
	
	public static ServiceResponse getInstance(ServiceException e){
		return new ServiceResponseImpl(e);
	}
	
	public static ServiceResponse getInstance(long errNumber,String errMsg){
		return new ServiceResponseImpl(errNumber,errMsg);
	}
	
	public static ServiceResponse getInstance(long result){
		return new ServiceResponseImpl(result);
	}
	
	/**
	 * Same as getInstance(0L): result 0 and no error.
	 */
	public static ServiceResponse getInstance(){
		return new ServiceResponseImpl(0L);
	}
	
	/**
	 * Field initializers run before each constructor body, so these defaults hold whenever a
	 * constructor leaves the fields unset.
	 */
	private long errNumber = 0L;
	private String errMsg = null;
	
	private ServiceResponseImpl(long result){
		this.result = result;
	}
	
	private ServiceResponseImpl(long errNumber, String errMsg){
		this.errNumber = errNumber;
		this.errMsg = errMsg;
	}
	
	private ServiceResponseImpl(OAInterfaceException e){
		this.result = -1L;
		this.errNumber = e.getErrcode();
		this.errMsg = e.getUserMsg();
	}
	
	private ServiceResponseImpl(ServiceException e){
		this.result = -1L;
		this.errNumber = e.getErrorNumber();
		this.errMsg = e.getMessage();
	}

	@Override
	public long getResult() {
		return result;
	}

	@Override
	public String getErrorMessage() {
		return errMsg;
	}

	@Override
	public long getErrorNumber() {
		return errNumber;
	}
}
