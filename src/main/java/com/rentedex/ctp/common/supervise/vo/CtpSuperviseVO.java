package com.rentedex.ctp.common.supervise.vo;

/**
 * 一条督办的显示数据（取自 CtpSuperviseDetail）。
 */
public class CtpSuperviseVO {

	private Long id;
	private String title;
	private Integer entityType;
	private Long entityId;
	private Long senderId;
	private Integer status;
	/** 督办人名称 */
	private String supervisors;
	private String description;
	/** 催办次数 */
	private Long count;
	/** 提醒时间 */
	private java.util.Date awakeDate;
	private Integer remindMode;
	private String scheduleProp;
	private java.util.Date createDate;
	private Long templateDateTerminal;
	private Integer superviseDateType;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getEntityType() {
		return entityType;
	}

	public void setEntityType(Integer entityType) {
		this.entityType = entityType;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public Long getSenderId() {
		return senderId;
	}

	public void setSenderId(Long senderId) {
		this.senderId = senderId;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getSupervisors() {
		return supervisors;
	}

	public void setSupervisors(String supervisors) {
		this.supervisors = supervisors;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}

	public java.util.Date getAwakeDate() {
		return awakeDate;
	}

	public void setAwakeDate(java.util.Date awakeDate) {
		this.awakeDate = awakeDate;
	}

	public Integer getRemindMode() {
		return remindMode;
	}

	public void setRemindMode(Integer remindMode) {
		this.remindMode = remindMode;
	}

	public String getScheduleProp() {
		return scheduleProp;
	}

	public void setScheduleProp(String scheduleProp) {
		this.scheduleProp = scheduleProp;
	}

	public java.util.Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(java.util.Date createDate) {
		this.createDate = createDate;
	}

	public Long getTemplateDateTerminal() {
		return templateDateTerminal;
	}

	public void setTemplateDateTerminal(Long templateDateTerminal) {
		this.templateDateTerminal = templateDateTerminal;
	}

	public Integer getSuperviseDateType() {
		return superviseDateType;
	}

	public void setSuperviseDateType(Integer superviseDateType) {
		this.superviseDateType = superviseDateType;
	}
}
