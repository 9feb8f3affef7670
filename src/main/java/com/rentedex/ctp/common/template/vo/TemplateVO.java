/*
 * Carries the summary data of one template as a mutable bean, with a getter and a setter for each
 * of its thirteen fields and no logic of its own. Every field is a wrapper type or a String, so
 * each one stays null until it is set, including the system flag and formAppId.
 */
package com.rentedex.ctp.common.template.vo;

public class TemplateVO {

	private Long id;
	private Long categoryId;
	private Integer moduleType;
	private String type;
	private String subject;
	/**
	 * Kept apart from subject; no method here derives one value from the other.
	 */
	private String tapSubject;
	/**
	 * This is a boxed Boolean, so a caller that unboxes the result of getSystem() before it has
	 * been set gets a NullPointerException.
	 */
	private Boolean system;
	private Long memberId;
	private String bodyType;
	private Long orgAccountId;
	/**
	 * Both templete strings are stored and returned exactly as given; nothing here builds or
	 * checks them.
	 */
	private String templeteCreatorAlt;
	private String templeteIcon;
	private Long formAppId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public Integer getModuleType() {
		return moduleType;
	}

	public String getType() {
		return type;
	}

	public String getSubject() {
		return subject;
	}

	public Boolean getSystem() {
		return system;
	}

	public Long getMemberId() {
		return memberId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public void setModuleType(Integer moduleType) {
		this.moduleType = moduleType;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setSystem(Boolean system) {
		this.system = system;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public String getBodyType() {
		return bodyType;
	}

	public Long getOrgAccountId() {
		return orgAccountId;
	}

	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}

	public void setOrgAccountId(Long orgAccountId) {
		this.orgAccountId = orgAccountId;
	}

	/**
	 * @return the templeteCreatorAlt
	 */
	public String getTempleteCreatorAlt() {
		return templeteCreatorAlt;
	}

	/**
	 * @return the templeteIcon
	 */
	public String getTempleteIcon() {
		return templeteIcon;
	}

	/**
	 * @param templeteCreatorAlt
	 *            the templeteCreatorAlt to set
	 */
	public void setTempleteCreatorAlt(String templeteCreatorAlt) {
		this.templeteCreatorAlt = templeteCreatorAlt;
	}

	/**
	 * @param templeteIcon
	 *            the templeteIcon to set
	 */
	public void setTempleteIcon(String templeteIcon) {
		this.templeteIcon = templeteIcon;
	}

	/**
	 * @return the tapSubject
	 */
	public String getTapSubject() {
		return tapSubject;
	}

	/**
	 * @param tapSubject
	 *            the tapSubject to set
	 */
	public void setTapSubject(String tapSubject) {
		this.tapSubject = tapSubject;
	}

	public Long getFormAppId() {
		return this.formAppId;
	}

	public void setFormAppId(Long formAppId) {
		this.formAppId = formAppId;
	}
}
