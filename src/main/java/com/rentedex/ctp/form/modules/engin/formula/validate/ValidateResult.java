package com.rentedex.ctp.form.modules.engin.formula.validate;

/**
 * 公式校验的结果：是否通过、错误信息，以及出错位置（表达式中的字符序号）。
 */
public class ValidateResult {

	private final boolean success;
	private final String msg;
	private final int errorIndex;

	public ValidateResult(boolean success, String msg, int errorIndex) {
		this.success = success;
		this.msg = msg;
		this.errorIndex = errorIndex;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public int getErrorIndex() {
		return errorIndex;
	}
}
