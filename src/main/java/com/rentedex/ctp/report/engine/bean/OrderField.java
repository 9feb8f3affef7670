package com.rentedex.ctp.report.engine.bean;

import java.io.Serializable;

/**
 * 排序字段：字段与排序方向（asc/desc）。
 */
public class OrderField implements Serializable {

	private static final long serialVersionUID = 1L;

	private DisplayField field;
	private String orderBy;

	public DisplayField getField() {
		return field;
	}

	public void setField(DisplayField field) {
		this.field = field;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}
}
