/*
 * Extends the base search-field data for enumeration fields with a list of ShowCheckboxVo entries,
 * a showCheckbox string and a form id kept as a string. The two-argument constructor passes key
 * and value to the base class, and the empty constructor leaves all three fields null.
 */
package com.rentedex.ctp.form.vo;

import java.util.List;

/**
 * 枚举字段的固定条件类
 *
 */
public class FormSearchFieldEnumVo extends FormSearchFieldBaseBo {
	
	private List<ShowCheckboxVo> checkboxList;
	private String showCheckbox;
	private String formId;
	
	public FormSearchFieldEnumVo() {
		
	}
	
	public FormSearchFieldEnumVo(String key, String value) {
		super(key, value);
	}

	public List<ShowCheckboxVo> getCheckboxList() {
		return checkboxList;
	}

	public void setCheckboxList(List<ShowCheckboxVo> checkboxList) {
		this.checkboxList = checkboxList;
	}

	public String getShowCheckbox() {
		return showCheckbox;
	}

	public void setShowCheckbox(String showCheckbox) {
		this.showCheckbox = showCheckbox;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}
	
}
