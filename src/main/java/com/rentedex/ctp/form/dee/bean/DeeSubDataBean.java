/*
 * Adds to DeeDataBean the id of a master record, which may be null, and an int sort position that
 * defaults to zero.
 */
package com.rentedex.ctp.form.dee.bean;

public class DeeSubDataBean extends DeeDataBean{

	private static final long serialVersionUID = 1L;
	
	private Long 	deeMasterId;
	
	private int 	sort;
	

	public Long getDeeMasterId() {
		return deeMasterId;
	}

	public void setDeeMasterId(Long deeMasterId) {
		this.deeMasterId = deeMasterId;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
