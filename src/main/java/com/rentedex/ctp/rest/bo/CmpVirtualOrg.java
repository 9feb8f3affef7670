/*
 * Describes one virtual-organization entry for a response: an id, a type string, a
 * CmpVirtualOrgInfo, an acs value that starts at 1, an isshow flag, and an optional business id
 * and name. The five-argument constructor derives isshow from a showlist string of the type codes
 * declared below. The six-argument constructor always sets isshow to 1 and fills the business
 * fields. The no-argument and three-argument constructors leave isshow null.
 */
package com.rentedex.ctp.rest.bo;

import com.rentedex.ctp.util.Strings;

public class CmpVirtualOrg {
	//组织团队类型
	public static final String CMP_ORG = "1";
	public static final String CMP_POST = "2";
	public static final String CMP_TEAM = "3";
	public static final String CMP_EXTMEMBER = "4";
	public static final String CMP_DEPT = "5";
	public static final String CMP_LEVEL = "6";
	public static final String CMP_VOIN_UNIT = "7";
	public static final String CMP_VOIN_ACCOUNT = "8";
	public static final String CMP_VOIN_POST = "9";
	//构建返回的业务type
	public static final String CMP_BUSINESS_ORG = "1";	
	
	Long id;
	String type;
	CmpVirtualOrgInfo org;
	Integer isshow;//0不展示,1默认展示
	Integer acs = 1;
	//业务id
	Long businessId;
	//business 名称
	String businessName;
	
	public CmpVirtualOrg() {
		
	}
	
	public CmpVirtualOrg(Long id, String type, CmpVirtualOrgInfo org) {
		super();
		this.id = id;
		this.type = type;
		this.org = org;		
	}
	
	/**
	 * showlist is read as a string of CMP_* codes. acs is copied as given, so a null argument
	 * replaces the starting value of 1.
	 */
	public CmpVirtualOrg(Long id, String type, CmpVirtualOrgInfo org, String showlist, Integer acs) {
		super();
		this.id = id;
		this.type = type;
		this.org = org;
		this.acs = acs;
		// The entry is shown by default, and only a non-blank showlist that lacks the code for
		// this type turns it off. Each check is a substring test, so showlist "1,3" keeps "org"
		// (code "1") and "teamM" (code "3") shown but hides "post" (code "2"). A type outside the
		// nine names listed here always keeps isshow 1.
		this.isshow = 1;
		// A null or blank showlist means no filtering, so every type stays shown.
		if(Strings.isNotBlank(showlist)){
    		if("org".equals(type) && (showlist.indexOf(CMP_ORG) < 0)){
    			this.isshow = 0;
    		}
    		if("post".equals(type) && (showlist.indexOf(CMP_POST) < 0)){
    			this.isshow = 0;
    		}
    		if("teamM".equals(type) && (showlist.indexOf(CMP_TEAM) < 0)){
    			this.isshow = 0;
    		}
    		if("extM".equals(type) && (showlist.indexOf(CMP_EXTMEMBER) < 0)){
    			this.isshow = 0;
    		}
    		if("depM".equals(type) && (showlist.indexOf(CMP_DEPT) < 0)){
    			this.isshow = 0;
    		}
    		if("levelM".equals(type) && (showlist.indexOf(CMP_LEVEL) < 0)){
    			this.isshow = 0;
    		}
    		if("vjoinUnit".equals(type) && (showlist.indexOf(CMP_VOIN_UNIT) < 0)){
    			this.isshow = 0;
    		}
    		if("vjoinAccount".equals(type) && (showlist.indexOf(CMP_VOIN_ACCOUNT) < 0)){
    			this.isshow = 0;
    		}
    		if("vjoinPost".equals(type) && (showlist.indexOf(CMP_VOIN_POST) < 0)){
    			this.isshow = 0;
    		}
    	}
	}
	
	public CmpVirtualOrg(Long id, String type, CmpVirtualOrgInfo org, Integer acs, Long businessId, String businessName) {
		super();
		this.id = id;
		this.type = type;
		this.acs = acs;
		this.org = org;
		this.businessId = businessId;
		this.businessName = businessName;
		// Business entries skip showlist filtering and are always shown.
		this.isshow = 1;
	}
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public CmpVirtualOrgInfo getOrg() {
		return org;
	}
	public void setOrg(CmpVirtualOrgInfo org) {
		this.org = org;
	}
	public Integer getIsshow() {
		return isshow;
	}
	public void setIsshow(Integer isshow) {
		this.isshow = isshow;
	}
	
	public Integer getAcs() {
		return acs;
	}
	public void setAcs(Integer acs) {
		this.acs = acs;
	}

	public Long getBusinessId() {
		return businessId;
	}
	public void setBusinessId(Long businessId) {
		this.businessId = businessId;
	}
	public String getBusinessName() {
		return businessName;
	}
	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}
}
