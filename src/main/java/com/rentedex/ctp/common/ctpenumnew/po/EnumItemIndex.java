/*
 * Serializable holder for an id, an org account id, a code and the Long held in refEnumid. Its
 * package-private fields can be reached directly from this package as well as through the getters
 * and setters.
 */
package com.rentedex.ctp.common.ctpenumnew.po;

import java.io.Serializable;

public class EnumItemIndex implements Serializable{
	Long id;
	Long orgAccountId;
	String code;
	Long refEnumid;
		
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
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public Long getRefEnumid() {
		return refEnumid;
	}
	public void setRefEnumid(Long refEnumid) {
		this.refEnumid = refEnumid;
	}
	
	
	
	
	
	
}
