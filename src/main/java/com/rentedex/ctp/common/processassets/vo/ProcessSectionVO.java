package com.rentedex.ctp.common.processassets.vo;

/**
 * 流程资产栏目中的一行：一个模板及其分类、所属、各角色人员与发布时间（页面取其 JSON）。
 */
public class ProcessSectionVO {

	/** 模板ID */
	private Long templateId;
	/** 模板所属单位 */
	private Long orgAccountId;
	/** 模板名称 */
	private String templateName;
	/** 模板创建人 */
	private Long belongId;
	/** 模板的应用类别 */
	private Integer moduleType;
	/** 分类名称 */
	private String categoryName;
	/** 所属部门/单位名称 */
	private String belongOrgName;
	/** 创建人名称 */
	private String belongName;
	/** 负责人 */
	private String responsibleName;
	/** 审核人 */
	private String auditorName;
	/** 咨询人 */
	private String consultantName;
	/** 知会人 */
	private String informName;
	/** 发布时间，yyyy-MM-dd HH:mm */
	private String publishTime;

	public Long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public Long getOrgAccountId() {
		return orgAccountId;
	}

	public void setOrgAccountId(Long orgAccountId) {
		this.orgAccountId = orgAccountId;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public Long getBelongId() {
		return belongId;
	}

	public void setBelongId(Long belongId) {
		this.belongId = belongId;
	}

	public Integer getModuleType() {
		return moduleType;
	}

	public void setModuleType(Integer moduleType) {
		this.moduleType = moduleType;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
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
}
