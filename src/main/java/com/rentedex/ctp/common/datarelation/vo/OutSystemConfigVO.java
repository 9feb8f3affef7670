/*
 * Holds settings for showing data from an outside system: a URL template, a display URL, page
 * size, field names, form id, and a per-form settings map that getUrl uses to rewrite
 * placeholders.
 */
package com.rentedex.ctp.common.datarelation.vo;

import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.util.Strings;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class OutSystemConfigVO extends BaseConfigVO {

	
	private Integer pageSize;
	private List<String> fieldNameList;
	private String url;
	private String formAppId;
	private Map<String, Object> formCondMap;// 表单个性化查询配置信息
	private String showurl;
	public String getShowurl() {
		return showurl;
	}

	public void setShowurl(String showurl) {
		this.showurl = showurl;
	}

	/**
	 * Rewrites each {name} placeholder to {display} for every field listed under "formFieldList".
	 * For example, a?id={field0001} with display Amount becomes a?id={Amount}. The result is
	 * stored back into url, so later calls start from the rewritten text.
	 */
	public String getUrl() {
		List<FormFieldBean> fieldList = (List<FormFieldBean>)formCondMap.get("formFieldList");
		if(Strings.isNotEmpty(fieldList)) {
			for(FormFieldBean field : fieldList) {
				url = url.replaceAll("\\{"+field.getName() + "\\}", Matcher.quoteReplacement("{"+field.getDisplay()+"}"));
			}
		}
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public List<String> getFieldNameList() {
		return fieldNameList;
	}

	public void setFieldNameList(List<String> fieldNameList) {
		this.fieldNameList = fieldNameList;
	}

	public void setFormCondMap(Map<String, Object> formCondMap) {
		this.formCondMap = formCondMap;
	}

	public String getFormAppId() {
		return formAppId;
	}

	public void setFormAppId(String formAppId) {
		this.formAppId = formAppId;
	}
	
}
