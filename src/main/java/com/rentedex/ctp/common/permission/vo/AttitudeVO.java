package com.rentedex.ctp.common.permission.vo;

/**
 * 节点权限中可选的一种处理态度（已阅、同意、不同意）：键、国际化编码、名称、显示内容，是否选中、是否默认。
 */
public class AttitudeVO {

	private String key;
	private String labelCode;
	private String labelName;
	private String displayName;
	private boolean check;
	private boolean isDefault;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getLabelCode() {
		return labelCode;
	}

	public void setLabelCode(String labelCode) {
		this.labelCode = labelCode;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
