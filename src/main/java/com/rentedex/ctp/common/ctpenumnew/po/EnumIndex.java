/*
 * Serializable holder pairing an id with an org account id and a program code. Its fields are
 * package-private, so code in this package can read and write them without the accessors.
 */
package com.rentedex.ctp.common.ctpenumnew.po;

import java.io.Serializable;

public class EnumIndex implements Serializable {
	Long id;
	Long orgAccountId;
	String programCode;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getOrgAccountId() {
		return orgAccountId;
	}
	public void setOrgAccountId(Long orgAccountId) {
		this.orgAccountId = orgAccountId;
	}
	public String getProgramCode() {
		return programCode;
	}
	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}
	
		
}
