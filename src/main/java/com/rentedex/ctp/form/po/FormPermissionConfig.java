/*
 * Carries one form's permission configuration as stored text; the accessors only read and write
 * the fields, with no checks, so null or any string passes through unchanged.
 */
package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * 表单权限-回写配置
 *
 */
public class FormPermissionConfig extends BasePO {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 表单id
	 */
	private Long formId;
	
	/**
	 * 权限xml
	 */
	private String config;

	private String showContentConfig;
	
	/**
	 * No id-taking constructor exists here, so callers set the id afterwards through the inherited
	 * setId.
	 */
	public FormPermissionConfig() {
		super();
	}
	
	public Long getFormId() {
		return formId;
	}
	public void setFormId(Long formId) {
		this.formId = formId;
	}
	public String getConfig() {
		return config;
	}
	public void setConfig(String config) {
		this.config = config;
	}

	public String getShowContentConfig() {
		return showContentConfig;
	}

	public void setShowContentConfig(String showContentConfig) {
		this.showContentConfig = showContentConfig;
	}
}
