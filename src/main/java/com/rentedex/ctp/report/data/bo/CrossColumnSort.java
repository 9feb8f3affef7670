/*
 * Sort key for cross-table columns. Equality and hashing use only the id. Ordering uses only
 * sortNumber, ascending or descending according to the sortType of the object compareTo is called
 * on.
 */
package com.rentedex.ctp.report.data.bo;

public class CrossColumnSort<E> implements Comparable<E>{
	/**
	 * 基于ID计算哈希值
	 */
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// Matches equals by depending on id alone. A null id hashes to 31 * 1 + 0 = 31.
		result = PRIME * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * 比较比较对象Key
	 */
	private Long id;
	/**
	 * 排序号
	 */
	private Long sortNumber = Long.MIN_VALUE;
	
	private String enumValue;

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

	private String name = "";
	private String sortType;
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

	/**
	 * 根据排序号比较对象
	 */
	@Override
	public int compareTo(E obj) {
		// Throws ClassCastException for any argument that is not a CrossColumnSort. A null
		// sortNumber on either side throws NullPointerException.
		CrossColumnSort<E> crossColumnSortOBJ = (CrossColumnSort<E>) obj;
		// Equal sort numbers compare as 0 even when the ids differ, and equals may then still be
		// false.
		if(crossColumnSortOBJ.sortNumber.equals(this.sortNumber))
		{
			return 0;
		}
		// Only this object's sortType is consulted, case-insensitively. With this=5 and other=3,
		// ascending returns 1, while "DESC" returns -1, which puts the larger number first.
		if(this.sortType!=null && "desc".equals(this.sortType.toLowerCase()))
		{
			if(crossColumnSortOBJ.sortNumber.compareTo(this.sortNumber)>0){
				return 1;
			} else {
				return -1;
			}
		} else {
			if(this.sortNumber.compareTo(crossColumnSortOBJ.sortNumber)>0){
				return 1;
			} else {
				return -1;
			}
		}
	}



	@Override
	public boolean equals(Object obj) {
		boolean isEq = true;
	       if(this == obj){
	            isEq = true;
	        } else if(obj == null){
	            isEq = false;
	        } else if(getClass() != obj.getClass()){
	            isEq = false;
	        } else {
	            CrossColumnSort other = (CrossColumnSort)obj;
	            // Two objects with null ids are equal. Otherwise the ids must be equal, and
	            // sortNumber and name are ignored.
	            if(this.id == null && other.id != null){
	                isEq = false;
	            } else if(this.id != null && !this.id.equals(other.id)){
	                isEq = false;
	            }
	        }
	        return isEq;

	}
}
