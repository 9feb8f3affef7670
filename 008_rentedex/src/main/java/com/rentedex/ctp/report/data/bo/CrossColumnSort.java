/*
 * Holds a column's id, display name, enum value and sort settings, and orders columns by
 * sortNumber in the direction given by sortType. Equality and hashing use only id, so two columns
 * with the same id but different sort numbers are equal yet still order apart.
 */
package com.rentedex.ctp.report.data.bo;

/**
 * 用于计算列属性
 * 
 */
public class CrossColumnSort<E> implements Comparable<E> {

	private Long id;

	/**
	 * Unset columns start at the smallest long, so in ascending order they come first.
	 */
	private Long sortNumber = Long.MIN_VALUE;
	
	private String enumValue;

	/**
	 * 重写hashCode方法
	 */
	@Override
	public int hashCode() {
		// Uses id alone, matching equals; a null id hashes to 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	private String name = "";

	private String sortType;

	public String getName() {
		return name;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	public Long getSortNumber() {
		return sortNumber;
	}

	public void setSortNumber(Long sortNumber) {
		this.sortNumber = sortNumber;
	}
	
	

	public String getEnumValue() {
		return enumValue;
	}

	public void setEnumValue(String enumValue) {
		this.enumValue = enumValue;
	}

	@Override
	public int compareTo(E paramT) {
		CrossColumnSort crossColumnSort = (CrossColumnSort) paramT;
		int temp = 0;

		// Both sortNumbers must be non-null, because equals is called on the other's value; equal
		// numbers give 0.
		Long val1 = crossColumnSort.sortNumber;
		Long val2 = this.sortNumber;

		if (!val1.equals(val2)) {
			// Only this column's sortType counts, compared case-insensitively; null or any value
			// other than desc means ascending. Example: this 5, other 3 gives 1 ascending (this
			// after) and -1 descending (this first).
			if (this.sortType != null && "desc".equals(this.sortType.toLowerCase())) {
				if (val1.compareTo(val2) > 0) {
					temp = 1;
				} else {
					temp = -1;
				}
			} else {
				if (val2.compareTo(val1) > 0) {
					temp = 1;
				} else {
					temp = -1;
				}
			}
		}
		return temp;
	}

	@Override
	public boolean equals(Object obj) {
		boolean isEq = true;
		if (this == obj) {
			isEq = true;
		} else if (obj == null) {
			isEq = false;
		} else if (getClass() != obj.getClass()) {
			isEq = false;
		} else {
			CrossColumnSort other = (CrossColumnSort) obj;
			// Two null ids count as equal.
			if (id == null) {
				if (other.id != null) {
					isEq = false;
				}
			} else if (!id.equals(other.id)) {
				isEq = false;
			}
		}
		return isEq;
	}

}
