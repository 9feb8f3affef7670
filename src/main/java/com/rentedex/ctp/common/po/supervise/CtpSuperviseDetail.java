package com.rentedex.ctp.common.po.supervise;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Date;

/**
 * A supervision (table ctp_supervise_detail): who (supervisors, the names; the ids stand in
 * CtpSupervisor) follows an object (entityType: the module, entityId: the summary) until
 * awakeDate, with a copy of the object's subject, sender and level for the lists. status is a
 * SuperviseEnum.superviseState ordinal; count how often it was urged; a template's supervision
 * keeps its deadline as templateDateTerminal (days).
 */
public class CtpSuperviseDetail extends BasePO implements Serializable {

	private static final long serialVersionUID = -2254829733615281953L;

	private String title;
	private Long senderId;
	private Integer entityType;
	private Long entityId;
	private Long templeteId;
	private Long affairId;
	private Integer app;
	private String subject;
	private Long entitySenderId;
	private Date entityCreateDate;
	private Integer importantLevel;
	private Integer resentTime;
	private String forwardMember;
	private String bodyType;
	private String identifier;
	private Integer status;
	private String supervisors;
	private String colSupervisors;
	private String description;
	private Long count;
	private Date awakeDate;
	private Integer remindMode;
	private String scheduleProp;
	private Integer superviseDateType;
	private Long templateDateTerminal;
	private Boolean coverTime;
	private String extProps;
	private Date createDate;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getSenderId() {
		return senderId;
	}

	public void setSenderId(Long senderId) {
		this.senderId = senderId;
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

	public Long getTempleteId() {
		return templeteId;
	}

	public void setTempleteId(Long templeteId) {
		this.templeteId = templeteId;
	}

	public Long getAffairId() {
		return affairId;
	}

	public void setAffairId(Long affairId) {
		this.affairId = affairId;
	}

	public Integer getApp() {
		return app;
	}

	public void setApp(Integer app) {
		this.app = app;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Long getEntitySenderId() {
		return entitySenderId;
	}

	public void setEntitySenderId(Long entitySenderId) {
		this.entitySenderId = entitySenderId;
	}

	public Date getEntityCreateDate() {
		return entityCreateDate;
	}

	public void setEntityCreateDate(Date entityCreateDate) {
		this.entityCreateDate = entityCreateDate;
	}

	public Integer getImportantLevel() {
		return importantLevel;
	}

	public void setImportantLevel(Integer importantLevel) {
		this.importantLevel = importantLevel;
	}

	public Integer getResentTime() {
		return resentTime;
	}

	public void setResentTime(Integer resentTime) {
		this.resentTime = resentTime;
	}

	public String getForwardMember() {
		return forwardMember;
	}

	public void setForwardMember(String forwardMember) {
		this.forwardMember = forwardMember;
	}

	public String getBodyType() {
		return bodyType;
	}

	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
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

	public String getColSupervisors() {
		return colSupervisors;
	}

	public void setColSupervisors(String colSupervisors) {
		this.colSupervisors = colSupervisors;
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

	public Date getAwakeDate() {
		return awakeDate;
	}

	public void setAwakeDate(Date awakeDate) {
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

	public Integer getSuperviseDateType() {
		return superviseDateType;
	}

	public void setSuperviseDateType(Integer superviseDateType) {
		this.superviseDateType = superviseDateType;
	}

	public Long getTemplateDateTerminal() {
		return templateDateTerminal;
	}

	public void setTemplateDateTerminal(Long templateDateTerminal) {
		this.templateDateTerminal = templateDateTerminal;
	}

	public Boolean getCoverTime() {
		return coverTime;
	}

	public void setCoverTime(Boolean coverTime) {
		this.coverTime = coverTime;
	}

	public String getExtProps() {
		return extProps;
	}

	public void setExtProps(String extProps) {
		this.extProps = extProps;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
