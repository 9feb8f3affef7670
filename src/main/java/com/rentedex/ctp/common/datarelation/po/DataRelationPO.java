package com.rentedex.ctp.common.datarelation.po;

import com.rentedex.ctp.common.datarelation.enums.DataTypeEnum;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * A data relation set on a node of a workflow (table ctp_data_relation): what related data
 * (dataType: a DataTypeEnum key; configs: its settings as JSON) the node shows, under which
 * title; the nodes of one setting share activityDataId.
 */
public class DataRelationPO extends BasePO implements Serializable {

	private static final long serialVersionUID = -6742402617790632181L;

	private Long processId;
	private String activityId;
	private String activityDataId;
	private Long objectId;
	private String title;
	private String subject;
	private Integer dataType;
	private String configs;
	private Integer sort;
	private Long accountId;
	private Long createUserId;
	private Date createDate;
	private Long modifyMember;
	private Date modifyDate;

	public Long getProcessId() {
		return processId;
	}

	public void setProcessId(Long processId) {
		this.processId = processId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getActivityDataId() {
		return activityDataId;
	}

	public void setActivityDataId(String activityDataId) {
		this.activityDataId = activityDataId;
	}

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Integer getDataType() {
		return dataType;
	}

	public void setDataType(Integer dataType) {
		this.dataType = dataType;
	}

	public String getConfigs() {
		return configs;
	}

	public void setConfigs(String configs) {
		this.configs = configs;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public Long getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(Long createUserId) {
		this.createUserId = createUserId;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Long getModifyMember() {
		return modifyMember;
	}

	public void setModifyMember(Long modifyMember) {
		this.modifyMember = modifyMember;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	/** The kind of the data relation (its dataType key). */
	public DataTypeEnum getDataTypeEnum() {
		return dataType == null ? null : DataTypeEnum.valueOf(dataType.intValue());
	}

	/** The same as getDataTypeEnum (the name the form search setting uses). */
	public DataTypeEnum getAppEnum() {
		return getDataTypeEnum();
	}

	/** Stores configs (one of the *Configs beans of its kind) as its JSON. */
	public void setConfigsObject(Object configs) {
		this.configs = configs == null ? null : JSONUtil.toJSONString(configs);
	}

}
