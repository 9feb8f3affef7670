package com.rentedex.ctp.common.template.vo;

import java.io.Serializable;

/**
 * An approver's record of a template approval as the page shows it (from ApproveRecordsPO by
 * ApproveTemplateUtils): dates and names as text, the opinion, and the outcome as text (type)
 * and as its key (typeValue).
 */
public class ApproveDetailsBO implements Serializable {

	private static final long serialVersionUID = -6400783150300862713L;

	private Long id;
	private String createDate;
	private String modifyDate;
	private String creater;
	private String modifier;
	private Long modifierId;
	private String opinion;
	private String type;
	private String typeValue;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public Long getModifierId() {
		return modifierId;
	}

	public void setModifierId(Long modifierId) {
		this.modifierId = modifierId;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeValue() {
		return typeValue;
	}

	public void setTypeValue(String typeValue) {
		this.typeValue = typeValue;
	}
}
