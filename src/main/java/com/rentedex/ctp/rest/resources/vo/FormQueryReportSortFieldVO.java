package com.rentedex.ctp.rest.resources.vo;

/**
 * One sort field of a query/report payload: the field name, its display name and the sort direction.
 */
public class FormQueryReportSortFieldVO extends FormBaseRestVO {
	private String fieldName;
	private String display; // 显示名称
	private String type; // 排序方向

	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getDisplay() {
		return display;
	}
	public void setDisplay(String display) {
		this.display = display;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
