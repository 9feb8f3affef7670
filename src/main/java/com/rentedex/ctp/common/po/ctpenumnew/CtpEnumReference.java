package com.rentedex.ctp.common.po.ctpenumnew;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Date;

/**
 * A use of an enum (table ctp_enum_reference): the module object moduleId of the kind
 * moduleType refers to enumId; referenceRangeType tells in what range (EnumReferenceDetailsManager
 * by range and module type describes the use).
 */
public class CtpEnumReference extends BasePO implements Serializable {

	private static final long serialVersionUID = 7315227630451740880L;

	private Long enumId;
	private Long moduleId;
	private Integer moduleType;
	private Integer referenceRangeType;
	private Date createDate;

	public Long getEnumId() {
		return enumId;
	}

	public void setEnumId(Long enumId) {
		this.enumId = enumId;
	}

	public Long getModuleId() {
		return moduleId;
	}

	public void setModuleId(Long moduleId) {
		this.moduleId = moduleId;
	}

	public Integer getModuleType() {
		return moduleType;
	}

	public void setModuleType(Integer moduleType) {
		this.moduleType = moduleType;
	}

	public Integer getReferenceRangeType() {
		return referenceRangeType;
	}

	public void setReferenceRangeType(Integer referenceRangeType) {
		this.referenceRangeType = referenceRangeType;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
