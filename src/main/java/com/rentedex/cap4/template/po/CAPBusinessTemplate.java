package com.rentedex.cap4.template.po;

import com.rentedex.ctp.common.po.BasePO;

import java.sql.Timestamp;

/**
 * CAP4 业务模板：名称、类型、终端、所在路径、来源商品与应用包、框架类型、排序与状态。
 */
public class CAPBusinessTemplate extends BasePO {

	private static final long serialVersionUID = 1L;

	private String name;
	private Integer templateType;
	private Integer client;
	private Long pathId;
	private Long goodId;
	private String goodName;
	private Long eggId;
	private Integer frameType;
	private Integer sort;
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

	public Integer getTemplateType() {
		return templateType;
	}

	public void setTemplateType(Integer templateType) {
		this.templateType = templateType;
	}

	public Integer getClient() {
		return client;
	}

	public void setClient(Integer client) {
		this.client = client;
	}

	public Long getPathId() {
		return pathId;
	}

	public void setPathId(Long pathId) {
		this.pathId = pathId;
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

	public Long getEggId() {
		return eggId;
	}

	public void setEggId(Long eggId) {
		this.eggId = eggId;
	}

	public Integer getFrameType() {
		return frameType;
	}

	public void setFrameType(Integer frameType) {
		this.frameType = frameType;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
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
