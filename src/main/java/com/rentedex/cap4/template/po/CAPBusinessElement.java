package com.rentedex.cap4.template.po;

import com.rentedex.ctp.common.po.BasePO;

import java.sql.Timestamp;

/**
 * CAP4 业务栏目中的元素：名称、所属栏目、元素类型、数据与扩展设置（JSON）。
 */
public class CAPBusinessElement extends BasePO {

	private static final long serialVersionUID = 1L;

	private String name;
	private Long columnId;
	private Integer elementType;
	private String dataInfo;
	private String extendInfo;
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

	public Long getColumnId() {
		return columnId;
	}

	public void setColumnId(Long columnId) {
		this.columnId = columnId;
	}

	public Integer getElementType() {
		return elementType;
	}

	public void setElementType(Integer elementType) {
		this.elementType = elementType;
	}

	public String getDataInfo() {
		return dataInfo;
	}

	public void setDataInfo(String dataInfo) {
		this.dataInfo = dataInfo;
	}

	public String getExtendInfo() {
		return extendInfo;
	}

	public void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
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
