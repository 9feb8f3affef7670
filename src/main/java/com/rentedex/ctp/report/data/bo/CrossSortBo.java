package com.rentedex.ctp.report.data.bo;

import java.io.Serializable;

/**
 * 交叉报表列的排序项：列值、排序号与排序方式。按排序号排序（sortType 为 desc 时倒序，同 CrossColumnSort），
 * 列值相同即为同一项（交叉列去重）。
 */
public class CrossSortBo implements Serializable, Comparable<CrossSortBo> {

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

	@Override
	public int compareTo(CrossSortBo other) {
		int c = Double.compare(this.sortNumber == null ? 0 : this.sortNumber, other.sortNumber == null ? 0 : other.sortNumber);
		return this.sortType != null && "desc".equals(this.sortType.toLowerCase()) ? -c : c;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CrossSortBo && java.util.Objects.equals(value, ((CrossSortBo) o).value);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(value);
	}
}
