/*
 * Carries one dynamic form's name and id, the full option list for the form dropdown, the
 * conditions already chosen for it and a selected-display string. All are plain mutable properties
 * with no defaults, so both lists stay null until set.
 */
package com.rentedex.ctp.workflow.dynamicform.bo;

import java.util.List;

public class FIllbackVO {
	
	/**
	 * 表单名称
	 */
	private String dFname;
	/**
	 * 表单ID
	 */
	private Long dFid;
	/**
	 * 选择表单下拉框
	 */
	private List<SimpleBeanVO> dynamicFormAlloption;
	/**
	 * 当前表单已选条件
	 */
	private List<SimpleBeanVO> dFcurOption;
	/**
	 * 选中
	 */
	private String dFdisplay;
	/**
	 * java.beans.Introspector derives the property name dFname from getdFname, matching the field.
	 * Renaming this to getDFname would yield the property DFname instead, and the same holds for
	 * the other d-prefixed accessors.
	 */
	public String getdFname() {
		return dFname;
	}
	public void setdFname(String dFname) {
		this.dFname = dFname;
	}
	public Long getdFid() {
		return dFid;
	}
	public void setdFid(Long dFid) {
		this.dFid = dFid;
	}
	public List<SimpleBeanVO> getDynamicFormAlloption() {
		return dynamicFormAlloption;
	}
	public void setDynamicFormAlloption(List<SimpleBeanVO> dynamicFormAlloption) {
		this.dynamicFormAlloption = dynamicFormAlloption;
	}
	public List<SimpleBeanVO> getdFcurOption() {
		return dFcurOption;
	}
	public void setdFcurOption(List<SimpleBeanVO> dFcurOption) {
		this.dFcurOption = dFcurOption;
	}
	public String getdFdisplay() {
		return dFdisplay;
	}
	public void setdFdisplay(String dFdisplay) {
		this.dFdisplay = dFdisplay;
	}

	
	
}
