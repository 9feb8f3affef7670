/*
 * Result of a field definition change: the success flag and parameter list from ResultVO, plus an
 * error code and an allModify flag. getMsg turns the code into a localized message under the
 * "form.base.field.design.error." prefix.
 */
package com.rentedex.ctp.form.vo;

import com.rentedex.ctp.form.base.vo.ResultVO;
import com.rentedex.ctp.form.util.FormUtil;

import java.util.List;

public class FieldInfoChangeResultVO extends ResultVO {

	/** 错误信息国际化key前缀 **/
	private static final String BASE_I18N_KEY = "form.base.field.design.error.";

	private String errorCode;
	
	private boolean allModify;

	public FieldInfoChangeResultVO() {
	}

	public FieldInfoChangeResultVO(boolean success) {
		super(success);
	}

	/**
	 * Sets success, code and params through setters rather than through a superclass constructor.
	 */
	public FieldInfoChangeResultVO(boolean success, String errorCode, List<String> param) {
		this.setSuccess(success);
		this.setErrorCode(errorCode);
		this.setParam(param);
	}

	/**
	 * 获取错误信息
	 */
	@Override
	public String getMsg() {
		// Passes the prefix, the code and the params as a String array to FormUtil.getI18nString.
		// A null param list is passed as null rather than as an empty array.
		return FormUtil.getI18nString(BASE_I18N_KEY, errorCode, this.getParam() == null ? null : this.getParam().toArray(new String[0]));
	}

	/** Start setters and getters **/
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * getter method
	 * @return the allModify
	 */
	public boolean isAllModify() {
		return allModify;
	}

	/**
	 * setter method
	 * @param allModify the allModify to set
	 */
	public void setAllModify(boolean allModify) {
		this.allModify = allModify;
	}

}
