/*
 * Extends the permission operation bean with display fields for a custom advanced permission: the
 * label name, the creator name, the form name, an ownership flag and systeType.
 */
package com.rentedex.ctp.common.permission.vo;

import com.rentedex.ctp.common.permission.po.CtpPermissionOperation;

/**
 * 自定义高级权限 VO
 */
public class PermissionOperationVO extends CtpPermissionOperation {
	private String labelName;//标签名称
	private String createMemberName;//创建人
	/**
	 * Primitive int, so it reads 0 until set.
	 */
	private int systeType;
	/**
	 * Starts false, but the setter accepts null, so code that unboxes it must check for null
	 * first.
	 */
	private Boolean isOwner = false;
	private String formName;

	public int getSysteType() {
		return systeType;
	}

	public void setSysteType(int systeType) {
		this.systeType = systeType;
	}

	public String getCreateMemberName() {
		return createMemberName;
	}

	public void setCreateMemberName(String createMemberName) {
		this.createMemberName = createMemberName;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public Boolean getIsOwner() {
		return isOwner;
	}

	public void setIsOwner(Boolean isOwner) {
		this.isOwner = isOwner;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}
}
