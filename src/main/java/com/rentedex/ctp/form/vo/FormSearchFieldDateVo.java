/*
 * Extends the base search-field data with the settings a date search field holds: a
 * default-first-check string, a dropdown name, a map from string keys to lists of SelectedDateVo,
 * and a list of ShowCheckboxVo entries. The two-argument constructor passes key and value to the
 * base class. The no-argument constructor leaves all four fields null.
 */
package com.rentedex.ctp.form.vo;

import java.util.List;
import java.util.Map;

/**
 * 日期字段需要封装的类
 *
 */
public class FormSearchFieldDateVo extends FormSearchFieldBaseBo {
	private String defaultCheckFirst;
	private String dateTimeYzxxName;  // 日期下拉框
	private Map<String, List<SelectedDateVo>> dateTimeYzxxValue;  // 月周选择下拉框
	private List<ShowCheckboxVo> checkboxList;
	
	public FormSearchFieldDateVo() {
	}
	
	public FormSearchFieldDateVo(String key, String value) {
		super(key, value);
	}

	public List<ShowCheckboxVo> getCheckboxList() {
		return checkboxList;
	}

	public void setCheckboxList(List<ShowCheckboxVo> checkboxList) {
		this.checkboxList = checkboxList;
	}

	public String getDefaultCheckFirst() {
		return defaultCheckFirst;
	}

	public void setDefaultCheckFirst(String defaultCheckFirst) {
		this.defaultCheckFirst = defaultCheckFirst;
	}

	public String getDateTimeYzxxName() {
		return dateTimeYzxxName;
	}

	public void setDateTimeYzxxName(String dateTimeYzxxName) {
		this.dateTimeYzxxName = dateTimeYzxxName;
	}

	public Map<String, List<SelectedDateVo>> getDateTimeYzxxValue() {
		return dateTimeYzxxValue;
	}

	public void setDateTimeYzxxValue(
			Map<String, List<SelectedDateVo>> dateTimeYzxxValue) {
		this.dateTimeYzxxValue = dateTimeYzxxValue;
	}
	
}
