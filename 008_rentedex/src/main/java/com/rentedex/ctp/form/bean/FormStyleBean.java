/*
 * Holds form-wide look settings for the designer as strings: name, field background colour,
 * control spacing, logo side, divider and border switches, and the header, title, sub-table and
 * control styles. A flag records whether the form name may be edited. Whether the form is new is
 * derived from inputStatus rather than stored on its own.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;

public class FormStyleBean extends BasePO {
	
	/**
	 * 表单名称
	 */
	private String formName;
	
	/**
	 * 取值为"new"时表示新增form
	 */
	private String inputStatus;
	
	/**
	 * 字段背景色
	 */
	private String fieldBgColor;
	
	/**
	 * 控件间隔
	 */
	private String controllSpace;
	
	/**
	 * logo在哪边
	 */
	private String showLogo;
	
	/**
	 * 是否显示分割线
	 */
	private String showCutLine;
	
	/**
	 * 是否显示边框
	 */
	private String showBorderLine;
	
	/**
	 * 表单头样式
	 */
	private String headStyle;
	
	/**
	 * 字段标题样式
	 */
	private String fieldTitleStyle;
	
	/**
	 * 子表格式
	 */
	private String detailFormStyle;
	
	/**
	 * 控件样式
	 */
	private String controllStyle;
	
	/**
	 * 标识是否可以修改表单名称
	 */
	private boolean canUpdateFormName;
	
	private String fieldStyle;
	

	/**
	 * Overrides the base check: a form counts as new only when inputStatus equals "new" exactly,
	 * and null or any other value gives false.
	 */
	@Override
	public boolean isNew(){
		return "new".equals(this.inputStatus);
	}
	
	
	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getInputStatus() {
		return inputStatus;
	}

	/**
	 * Setting "new" here is what makes isNew return true, because isNew reads only this field.
	 */
	public void setInputStatus(String inputStatus) {
		this.inputStatus = inputStatus;
	}

	public String getFieldBgColor() {
		return fieldBgColor;
	}

	public void setFieldBgColor(String fieldBgColor) {
		this.fieldBgColor = fieldBgColor;
	}

	public String getControllSpace() {
		return controllSpace;
	}

	public void setControllSpace(String controllSpace) {
		this.controllSpace = controllSpace;
	}

	public String getShowLogo() {
		return showLogo;
	}

	public void setShowLogo(String showLogo) {
		this.showLogo = showLogo;
	}

	public String getShowCutLine() {
		return showCutLine;
	}

	public void setShowCutLine(String showCutLine) {
		this.showCutLine = showCutLine;
	}

	public String getShowBorderLine() {
		return showBorderLine;
	}

	public void setShowBorderLine(String showBorderLine) {
		this.showBorderLine = showBorderLine;
	}

	public String getHeadStyle() {
		return headStyle;
	}

	public void setHeadStyle(String headStyle) {
		this.headStyle = headStyle;
	}

	public String getFieldTitleStyle() {
		return fieldTitleStyle;
	}

	public void setFieldTitleStyle(String fieldTitleStyle) {
		this.fieldTitleStyle = fieldTitleStyle;
	}


	public String getDetailFormStyle() {
		return detailFormStyle;
	}

	public void setDetailFormStyle(String detailFormStyle) {
		this.detailFormStyle = detailFormStyle;
	}


	public void setNew(boolean isNew) {
		
	}


	public String getControllStyle() {
		return controllStyle;
	}


	public void setControllStyle(String controllStyle) {
		this.controllStyle = controllStyle;
	}


	public boolean isCanUpdateFormName() {
		return canUpdateFormName;
	}


	public void setCanUpdateFormName(boolean canUpdateFormName) {
		this.canUpdateFormName = canUpdateFormName;
	}


	public String getFieldStyle() {
		return fieldStyle;
	}


	public void setFieldStyle(String fieldStyle) {
		this.fieldStyle = fieldStyle;
	}
	
}
