/*
 * Carries one entry of an organization tree or search result: an id, several string and integer
 * attributes, and the counts mN and amn described on their fields. The class holds only plain
 * fields with getters and setters and has no logic. cs and acs start at 1, and every other field
 * starts as null, so a reader of an unset object sees null rather than zero. CmpOrgEntity and
 * CmpSearchObject both hold lists of these objects, and CmpOrgEntity keeps them as its c, p and ap
 * lists.
 */
package com.rentedex.ctp.rest.bo;

public class CmpOrgEntitySub {
	Long id;
	String n;
	String eT;
	String icon;
	Integer cs = 1;
	Integer acs = 1;
	String p;
	String hs;
	//用于搜索时 返回的人員數
	Integer mN;
	//用于搜索时 返回人员数：部门、单位、层级有该字段，返回的是递归之后的人员数、其他实体返回的跟mN是一样的
	Integer amn;
	//图片图标
	String ph;
	String pph;
	//短名称
	String san;
	Integer tmt;
	
	Integer tt;
	String tnm;
	
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getN() {
		return n;
	}
	public void setN(String n) {
		this.n = n;
	}
	public String getET() {
		return eT;
	}
	public void setET(String eT) {
		this.eT = eT;
	}
	public Integer getCs() {
		return cs;
	}
	public void setCs(Integer cs) {
		this.cs = cs;
	}
	public String getP() {
		return p;
	}
	public void setP(String p) {
		this.p = p;
	}
	public Integer getmN() {
		return mN;
	}
	public void setmN(Integer mN) {
		this.mN = mN;
	}
	public String getHs() {
		return hs;
	}
	public void setHs(String hs) {
		this.hs = hs;
	}
	public Integer getTmt() {
		return tmt;
	}
	public void setTmt(Integer tmt) {
		this.tmt = tmt;
	}
	public Integer getTt() {
		return tt;
	}
	public void setTt(Integer tt) {
		this.tt = tt;
	}
	public String getPh() {
		return ph;
	}
	public void setPh(String ph) {
		this.ph = ph;
	}
	public String getPph() {
		return pph;
	}
	public void setPph(String pph) {
		this.pph = pph;
	}
	public String getSan() {
		return san;
	}
	public void setSan(String san) {
		this.san = san;
	}
	public Integer getAmn() {
		return amn;
	}
	public void setAmn(Integer amn) {
		this.amn = amn;
	}
	public Integer getAcs() {
		return acs;
	}
	public void setAcs(Integer acs) {
		this.acs = acs;
	}
	public String getTnm() {
		return tnm;
	}
	public void setTnm(String tnm) {
		this.tnm = tnm;
	}

}
