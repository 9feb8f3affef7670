/*
 * Holds one report's permission settings flattened for display: people, templates, query fields
 * and query ranges each kept as comma-separated names plus a parallel string of ids, along with
 * the value type and role type. It is a plain bean with one getter and setter per field and no
 * logic.
 */
package com.rentedex.ctp.report.auth.vo;

import com.rentedex.ctp.common.po.BasePO;

/**
 * 报表权限整合类
 *
 */
public class ReportAuthBean extends BasePO {

	private static final long serialVersionUID = -3387650783577490634L;

	/**
	 * The report id is kept as a String, whereas ReportAuthDetail keeps its reportId as a Long.
	 */
	private String reportId;
	
	/**
	 * 上报范围，多个人之间用，号分开
	 */
	private String personsName;
	
	/**
	 * 单据模板名称，多个单据之间用，号分开
	 */
	private String templatesName;
	
	/**
	 * 查询字段名称，多个查询字段之间用，号分开
	 */
	private String queryFields;
	
	/**
	 * 查询范围，多个范围之间用，号分开
	 */
	private String queryRangs;
	
	/**
	 * 上报范围，多个人之间用，号分开
	 */
	private String personsNameId;
	
	/**
	 * 单据模板名称，多个单据之间用，号分开
	 */
	private String templatesNameId;
	
	/**
	 * 查询字段名称，多个查询字段之间用，号分开
	 */
	private String queryFieldsId;
	
	/**
	 * 查询范围，多个范围之间用，号分开
	 */
	private String queryRangsId;
	
	/**
	 * 1是查询添加，0上报添加
	 */
	private Integer valueType;
	
	/**
	 * 角色类型
	 */
	private String authType;

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getPersonsName() {
		return personsName;
	}

	public void setPersonsName(String personsName) {
		this.personsName = personsName;
	}

	public String getTemplatesName() {
		return templatesName;
	}

	public void setTemplatesName(String templatesName) {
		this.templatesName = templatesName;
	}

	public String getQueryFields() {
		return queryFields;
	}

	public void setQueryFields(String queryFields) {
		this.queryFields = queryFields;
	}

	public String getQueryRangs() {
		return queryRangs;
	}

	public void setQueryRangs(String queryRangs) {
		this.queryRangs = queryRangs;
	}

	/**
	 * The *Id fields hold the id strings that go with the name fields of the same stem, e.g.
	 * personsNameId with personsName.
	 */
	public String getPersonsNameId() {
		return personsNameId;
	}

	public void setPersonsNameId(String personsNameId) {
		this.personsNameId = personsNameId;
	}

	public String getTemplatesNameId() {
		return templatesNameId;
	}

	public void setTemplatesNameId(String templatesNameId) {
		this.templatesNameId = templatesNameId;
	}

	public String getQueryFieldsId() {
		return queryFieldsId;
	}

	public void setQueryFieldsId(String queryFieldsId) {
		this.queryFieldsId = queryFieldsId;
	}

	public String getQueryRangsId() {
		return queryRangsId;
	}

	public void setQueryRangsId(String queryRangsId) {
		this.queryRangsId = queryRangsId;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	/**
	 * valueType is an Integer, so it is null until set; 1 marks query permission and 0 marks
	 * reporting permission.
	 */
	public Integer getValueType() {
		return valueType;
	}

	public void setValueType(Integer valueType) {
		this.valueType = valueType;
	}
}
