/*
 * Extends the base search-field data for department fields with a string of organization ids and a
 * string flag for including sub-departments; the two-argument constructor forwards key and value
 * to the base class.
 */
package com.rentedex.ctp.form.vo;

/**
 * 部门字段的固定条件类
 *
 */
public class FormSearchFieldDeptVo extends FormSearchFieldBaseBo {

	private String handOrgIds;
	private String isIncludeSubDept;
	
	public FormSearchFieldDeptVo() {
		// do nothing
	}
	
	public FormSearchFieldDeptVo(String key, String value) {
		super(key, value);
	}

	public String getHandOrgIds() {
		return handOrgIds;
	}

	public void setHandOrgIds(String handOrgIds) {
		this.handOrgIds = handOrgIds;
	}

	public String getIsIncludeSubDept() {
		return isIncludeSubDept;
	}

	public void setIsIncludeSubDept(String isIncludeSubDept) {
		this.isIncludeSubDept = isIncludeSubDept;
	}
	
}
