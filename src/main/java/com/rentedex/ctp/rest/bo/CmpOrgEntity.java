/*
 * Holds one organization entity node for a response: an id, the strings n and eT, the counters cs
 * (starting at 1) and totle (starting at 0), and three lists of CmpOrgEntitySub held in c, p and
 * ap. addChild and addParent create their list on first use, so callers can add entries without
 * setting a list first. getChildren and getParents return null until an entry is added or a list
 * is set.
 */
package com.rentedex.ctp.rest.bo;

import java.util.ArrayList;
import java.util.List;

public class CmpOrgEntity {

	Long id;
	String n;
	String eT;
	Integer cs = 1;
	Integer totle = 0;
	/**
	 * Read and written through getChildren, setChildren and addChild rather than under its own
	 * name.
	 */
	List<CmpOrgEntitySub> c;
	/**
	 * Read and written through getParents, setParents and addParent.
	 */
	List<CmpOrgEntitySub> p;
	List<CmpOrgEntitySub> ap;
	
	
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
	public Integer getTotle() {
		return totle;
	}
	public void setTotle(Integer totle) {
		this.totle = totle;
	}
	public List<CmpOrgEntitySub> getChildren() {
		return c;
	}
	public void setChildren(List<CmpOrgEntitySub> children) {
		this.c = children;
	}
	
	public List<CmpOrgEntitySub> getParents() {
		return p;
	}
	public void setParents(List<CmpOrgEntitySub> parents) {
		this.p = parents;
	}
	public void addChild(CmpOrgEntitySub children){
		if(this.c == null){
			this.c = new ArrayList<CmpOrgEntitySub>();
		}
		this.c.add(children);
	}
	public void addParent(CmpOrgEntitySub parent) {
		if(this.p == null){
			this.p = new ArrayList<CmpOrgEntitySub>();
		}
		p.add(parent);
		
	}

	public List<CmpOrgEntitySub> getAp() {
		return ap;
	}

	public void setAp(List<CmpOrgEntitySub> ap) {
		this.ap = ap;
	}

}
