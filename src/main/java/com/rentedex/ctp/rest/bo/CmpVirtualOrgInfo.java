package com.rentedex.ctp.rest.bo;

/**
 * Extra data of a virtual organisation entry (CmpVirtualOrg): the number of members it holds, when
 * the caller counted them.
 */
public class CmpVirtualOrgInfo {

	Integer mN;

	public CmpVirtualOrgInfo() {
	}

	public CmpVirtualOrgInfo(Integer mN) {
		this.mN = mN;
	}

	public Integer getMN() {
		return mN;
	}
	public void setMN(Integer mN) {
		this.mN = mN;
	}
}
