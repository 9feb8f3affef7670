/*
 * Serializable outcome of a BPM hand operation, made of a success flag, a string error code, an
 * error message and a map of result data. It starts as success with code "0" and a null message.
 * The setError overloads clear the flag and set the code and message, and setSuccess restores the
 * flag and code "0" with an empty message.
 */
package com.rentedex.ctp.rest.resources;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RentedexBPMHandResult implements Serializable{
	protected boolean handResult = true;
	
	protected String errorMsg = null;
	
	protected String errorCode = "0";
	
	protected Map<String,Object> datas = new HashMap<String,Object>();
	
	public void addResultData(String key, Object value){
		this.datas.put(key, value);
	}
	
	public Object getResultData(String key){
		return this.datas.get(key);
	}
	public Map<String,Object> getDatas(){
		return datas;
	}
	
	public void setError(String code, String msg){
		this.setHandResult(false);
		this.setErrorCode(code);
		this.setErrorMsg(msg);
	}
	
	/**
	 * Uses "1" as the error code, the same string as BPM_RESPONSE_ERROR in RentedexBPMAppHandler.
	 */
	public void setError(String msg){
		this.setHandResult(false);
		this.setErrorCode("1");
		this.setErrorMsg(msg);
	}
	
	public void setSuccess(){
		this.setHandResult(true);
		this.setErrorCode("0");
		this.setErrorMsg("");
	}
	
	public void setError(int code, String msg){
		this.setHandResult(false);
		this.setErrorCode(String.valueOf(code));
		this.setErrorMsg(msg);
	}
	
	/**
	 * Parses the code string. A null code reads as 1, and a non-numeric code such as one set by
	 * setError("E1", msg) throws NumberFormatException.
	 */
	public int getErrorCodeIntValue(){
		if(errorCode!=null)
			return Integer.valueOf(errorCode).intValue() ;
		else
			return 1;
	}
	
	public void setHandResult(boolean handResult) {
		this.handResult = handResult;
	}
	public boolean isHandResult() {
		return handResult;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
	
}
