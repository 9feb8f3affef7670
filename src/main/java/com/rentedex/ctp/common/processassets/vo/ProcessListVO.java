/*
 * Holds one row of the process-asset list: a template's names, its owner fields, the four
 * node-permission name lists and a formatted publish time. A row is built from a template-type
 * ProcessVO, and the category and owner names are filled in later through setters. The class is
 * also its own Comparator, ordering rows by category name and then by template name under Chinese
 * collation, so any instance can be passed to a sort.
 */
package com.rentedex.ctp.common.processassets.vo;

import com.rentedex.ctp.util.Datetimes;

import java.text.Collator;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class ProcessListVO implements Comparator<ProcessListVO> {

	/**
	 * 模板ID。
	 */
	private String templateId;

	/**
	 * 分类名称。
	 */
	private String categoryName;

	/**
	 * 模板名称。
	 */
	private String templateName;

	/**
	 * 所属单位。
	 */
	private String belongOrgName;

	/**
	 * 所属部门名称。
	 */
	private String belongName;

	/**
	 * 所属部门ID。
	 */
	private String belongId;

	/**
	 * 节点权限设置-负责人。
	 */
	private String responsibleName;

	/**
	 * 节点权限设置-审核人。
	 */
	private String auditorName;

	/**
	 * 节点权限设置-咨询人。
	 */
	private String consultantName;

	/**
	 * 节点权限设置-知会人。
	 */
	private String informName;

	/**
	 * 发布日期。
	 */
	private String publishTime;

	/**
	 * 创建日期。
	 */
	private Date createDate;

	public ProcessListVO() {

	}

	/**
	 * Copies only template fields; categoryName, belongName and belongOrgName stay null until they
	 * are set, and categoryName and templateName must be set before rows are sorted with compare.
	 */
	public ProcessListVO(ProcessVO processVO) {
		this.setTemplateId(processVO.getId());
		this.setTemplateName(processVO.getName());
		// String.valueOf on a Long yields the text "null" when the template has no memberId.
		this.setBelongId(String.valueOf(processVO.getMemberId()));
		this.setResponsibleName(processVO.getResponsibleName());
		this.setAuditorName(processVO.getAuditorName());
		this.setConsultantName(processVO.getConsultantName());
		this.setInformName(processVO.getInformName());
		// The publish time becomes minute-precision text on a 24-hour clock, while createDate is
		// kept as a Date.
		this.setPublishTime(Datetimes.format(processVO.getPublishTime(), "yyyy-MM-dd HH:mm"));
		this.setCreateDate(processVO.getCreateDate());
	}

	/**
	 * Ignores this instance and compares only the two arguments. A CHINA collator is fetched on
	 * every call, so sorting n rows fetches one about n log n times.
	 */
	@Override
	public int compare(ProcessListVO p1, ProcessListVO p2) {
		Collator c1 = Collator.getInstance(Locale.CHINA);
		int num = c1.compare(p1.categoryName, p2.categoryName);
		// Rows with equal category names fall back to template name, so rows under one category
		// are ordered by template name.
		if (0 == num) {
			return c1.compare(p1.templateName, p2.templateName);
		} else {
			return num;
		}
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getBelongOrgName() {
		return belongOrgName;
	}

	public void setBelongOrgName(String belongOrgName) {
		this.belongOrgName = belongOrgName;
	}

	public String getBelongName() {
		return belongName;
	}

	public void setBelongName(String belongName) {
		this.belongName = belongName;
	}

	public String getBelongId() {
		return belongId;
	}

	public void setBelongId(String belongId) {
		this.belongId = belongId;
	}

	public String getResponsibleName() {
		return responsibleName;
	}

	public void setResponsibleName(String responsibleName) {
		this.responsibleName = responsibleName;
	}

	public String getAuditorName() {
		return auditorName;
	}

	public void setAuditorName(String auditorName) {
		this.auditorName = auditorName;
	}

	public String getConsultantName() {
		return consultantName;
	}

	public void setConsultantName(String consultantName) {
		this.consultantName = consultantName;
	}

	public String getInformName() {
		return informName;
	}

	public void setInformName(String informName) {
		this.informName = informName;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

}
