/*
 * Pairs a default value string with a list of FormQueryReportConditionDataListItemVO entries; the
 * two are set independently.
 */
package com.rentedex.ctp.rest.resources.vo;

import java.util.ArrayList;
import java.util.List;

public class FormQueryReportConditionDataListVO {

	private String defaultvalue;
	/**
	 * Starts empty, so getList returns a non-null list unless setList(null) was called.
	 */
	private List<FormQueryReportConditionDataListItemVO> list = new ArrayList<FormQueryReportConditionDataListItemVO>();

	public String getDefaultvalue() {
		return defaultvalue;
	}

	public void setDefaultvalue(String defaultvalue) {
		this.defaultvalue = defaultvalue;
	}

	public List<FormQueryReportConditionDataListItemVO> getList() {
		return list;
	}

	public void setList(List<FormQueryReportConditionDataListItemVO> list) {
		this.list = list;
	}

}
