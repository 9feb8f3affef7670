package com.rentedex.ctp.seeyonreport.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * 供报表平台取用的枚举（中文名）：枚举项 id、上级、名称与类型。
 */
public class CtpEnumCn extends BasePO {

	private static final long serialVersionUID = 1L;

	private Long parentId;
	private String enumName;
	private Integer enumType;

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public String getEnumName() {
		return enumName;
	}

	public void setEnumName(String enumName) {
		this.enumName = enumName;
	}

	public Integer getEnumType() {
		return enumType;
	}

	public void setEnumType(Integer enumType) {
		this.enumType = enumType;
	}
}
