package com.rentedex.ctp.common.supervise.vo;

import java.util.Date;

/**
 * 督办栏目中的一行：督办的事项（标题、发起人、时间、期限、状态）及其链接所需的ID。
 */
public class SuperviseModelVO {

	/** 督办的主体（协同/公文）ID */
	private Long summaryId;
	/** 事项ID */
	private Long affairId;
	/** 督办主体类型 */
	private Integer entityType;
	/** 应用类别 */
	private Integer appType;
	/** 标题 */
	private String title;
	/** 转发人ID，逗号分隔 */
	private String forwardMember;
	/** 重复发起次数 */
	private Integer resendTime;
	/** 重要程度 */
	private Integer importantLevel;
	/** 是否有附件 */
	private Boolean hasAttachment;
	/** 正文类型 */
	private String bodyType;
	/** 是否超期 */
	private Boolean coverTime;
	/** 发起人ID */
	private Long sender;
	/** 当前待办节点 */
	private String currentNodesInfo;
	/** 发起时间 */
	private Date sendDate;
	/** 处理期限 */
	private Date deadlineDatetime;
	/** 流程是否超期 */
	private Boolean workflowTimeout;
	/** 督办状态 */
	private Integer status;
	/** 扩展属性（XML） */
	private String extProps;

	public Long getSummaryId() {
		return summaryId;
	}

	public void setSummaryId(Long summaryId) {
		this.summaryId = summaryId;
	}

	public Long getAffairId() {
		return affairId;
	}

	public void setAffairId(Long affairId) {
		this.affairId = affairId;
	}

	public Integer getEntityType() {
		return entityType;
	}

	public void setEntityType(Integer entityType) {
		this.entityType = entityType;
	}

	public Integer getAppType() {
		return appType;
	}

	public void setAppType(Integer appType) {
		this.appType = appType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getForwardMember() {
		return forwardMember;
	}

	public void setForwardMember(String forwardMember) {
		this.forwardMember = forwardMember;
	}

	public Integer getResendTime() {
		return resendTime;
	}

	public void setResendTime(Integer resendTime) {
		this.resendTime = resendTime;
	}

	public Integer getImportantLevel() {
		return importantLevel;
	}

	public void setImportantLevel(Integer importantLevel) {
		this.importantLevel = importantLevel;
	}

	public Boolean getHasAttachment() {
		return hasAttachment;
	}

	public void setHasAttachment(Boolean hasAttachment) {
		this.hasAttachment = hasAttachment;
	}

	public String getBodyType() {
		return bodyType;
	}

	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}

	public Boolean getCoverTime() {
		return coverTime;
	}

	public void setCoverTime(Boolean coverTime) {
		this.coverTime = coverTime;
	}

	public Long getSender() {
		return sender;
	}

	public void setSender(Long sender) {
		this.sender = sender;
	}

	public String getCurrentNodesInfo() {
		return currentNodesInfo;
	}

	public void setCurrentNodesInfo(String currentNodesInfo) {
		this.currentNodesInfo = currentNodesInfo;
	}

	public Date getSendDate() {
		return sendDate;
	}

	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}

	public Date getDeadlineDatetime() {
		return deadlineDatetime;
	}

	public void setDeadlineDatetime(Date deadlineDatetime) {
		this.deadlineDatetime = deadlineDatetime;
	}

	public Boolean getWorkflowTimeout() {
		return workflowTimeout;
	}

	public void setWorkflowTimeout(Boolean workflowTimeout) {
		this.workflowTimeout = workflowTimeout;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getExtProps() {
		return extProps;
	}

	public void setExtProps(String extProps) {
		this.extProps = extProps;
	}
}
