/*
 * Holds strings for one entry in a form condition list: an option value with its display text, the
 * value and display text of the currently chosen condition, and two operation strings. FIllbackVO
 * keeps lists of these for its dropdown and its chosen conditions. Every property starts null, and
 * nothing checks that a value and its display text are set together.
 */
package com.rentedex.ctp.workflow.dynamicform.bo;

public class SimpleBeanVO {
	
	private String optionValue;
	private String optionDisplay;
	//用于显示当前已选择条件
	private String curFormValue;
	private String curFormDisplay;
	
	private String operStr;
	private String rowOperStr;//用于修改/删除字段
	public String getOperStr() {
		return operStr;
	}
	public void setOperStr(String operStr) {
		this.operStr = operStr;
	}
	public String getRowOperStr() {
		return rowOperStr;
	}
	public void setRowOperStr(String rowOperStr) {
		this.rowOperStr = rowOperStr;
	}
	public String getCurFormValue() {
		return curFormValue;
	}
	public void setCurFormValue(String curFormValue) {
		this.curFormValue = curFormValue;
	}
	public String getCurFormDisplay() {
		return curFormDisplay;
	}
	public void setCurFormDisplay(String curFormDisplay) {
		this.curFormDisplay = curFormDisplay;
	}
	public String getOptionDisplay() {
		return optionDisplay;
	}
	public void setOptionDisplay(String optionDisplay) {
		this.optionDisplay = optionDisplay;
	}
	public String getOptionValue() {
		return optionValue;
	}
	public void setOptionValue(String optionValue) {
		this.optionValue = optionValue;
	}
	
}
