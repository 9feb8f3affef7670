package com.rentedex.cap4.template.po;

import com.rentedex.ctp.common.po.BasePO;

import java.sql.Timestamp;

/**
 * CAP4 业务模板中的栏目：名称、所属模板、栏目类型、来源商品与状态。
 */
public class CAPBusinessColumn extends BasePO {

	private static final long serialVersionUID = 1L;

	private String name;
	private Long templateId;
	private Integer columnType;
	private Long goodId;
	private String goodName;
	private Integer state;
	private Long createMember;
	private Timestamp createDate;
	private Long modifyMember;
	private Timestamp modifyDate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public Integer getColumnType() {
		return columnType;
	}

	public void setColumnType(Integer columnType) {
		this.columnType = columnType;
	}

	public Long getGoodId() {
		return goodId;
	}

	public void setGoodId(Long goodId) {
		this.goodId = goodId;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Long getCreateMember() {
		return createMember;
	}

	public void setCreateMember(Long createMember) {
		this.createMember = createMember;
	}

	public Timestamp getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Timestamp createDate) {
		this.createDate = createDate;
	}

	public Long getModifyMember() {
		return modifyMember;
	}

	public void setModifyMember(Long modifyMember) {
		this.modifyMember = modifyMember;
	}

	public Timestamp getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Timestamp modifyDate) {
		this.modifyDate = modifyDate;
	}
}
