package com.rentedex.ctp.report.data.bo;

import java.io.Serializable;

/**
 * 交叉报表列的排序项：列值、排序号与排序方式。
 */
public class CrossSortBo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;
	private Double sortNumber;
	private String sortType;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Double getSortNumber() {
		return sortNumber;
	}

	public void setSortNumber(Double sortNumber) {
		this.sortNumber = sortNumber;
	}

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}
}
