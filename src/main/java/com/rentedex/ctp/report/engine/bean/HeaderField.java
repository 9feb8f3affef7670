package com.rentedex.ctp.report.engine.bean;

/**
 * 统计表头（分组）字段：显示字段加分组方式（GroupType 的名称，空为不分组）。
 */
public class HeaderField extends DisplayField {

	private String groupType;

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}
}
