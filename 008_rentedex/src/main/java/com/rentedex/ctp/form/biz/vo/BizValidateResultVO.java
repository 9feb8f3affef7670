/*
 * Carries the outcome of a business validation as a success flag, an error code, message
 * parameters and an extra encoded string. The no-argument constructor marks success, and the
 * code-and-params constructor marks failure; parameters can be appended later and read back as an
 * i18n argument array.
 */
package com.rentedex.ctp.form.biz.vo;

import java.util.ArrayList;
import java.util.List;

public class BizValidateResultVO {
	
	private boolean success;
	private String code;
	private List<String> param;
	private String encodeStr;
	
	public BizValidateResultVO(){
		this.success = true;
	}
	
	public BizValidateResultVO(String code, List<String> param){
		this.code = code;
		this.param = param;
		this.success = false;
	}
	
	/**
	 * Creates the list on first use, or appends to the list handed to the constructor, and leaves
	 * success unchanged.
	 */
	public void addErrorParam(String parm){
		if(this.param == null){
			this.param = new ArrayList<String>();
		}
		this.param.add(parm);
	}
	
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public List<String> getParam() {
		return param;
	}
	/**
	 * Never returns null: when no list exists, the result is an empty array. For example, new
	 * BizValidateResultVO("x", null) followed by addErrorParam("a") yields {"a"}.
	 */
	public String[] getParam4I18n(){
		String[] result = null;
		if(this.param != null){
			result = this.param.toArray(new String[0]);
		}else{
			result = new String[0];
		}
		return result;
	}
	public void setParam(List<String> param) {
		this.param = param;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setEncodeStr(String encodeStr) {
		this.encodeStr = encodeStr;
	}

	public String getEncodeStr() {
		return encodeStr;
	}

}
