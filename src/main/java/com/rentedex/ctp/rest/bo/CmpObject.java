package com.rentedex.ctp.rest.bo;

import java.util.ArrayList;
import java.util.List;

/**
 * Node that the CMP organisation resources answer with: an account, department or team and its
 * children (sub-nodes, entities or members), paged by the caller.
 */
public class CmpObject {

	Long id;
	String n;
	String type;
	String san;
	String vjn;
	Integer totle = 0;
	List children;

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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getSan() {
		return san;
	}
	public void setSan(String san) {
		this.san = san;
	}
	public String getVjn() {
		return vjn;
	}
	public void setVjn(String vjn) {
		this.vjn = vjn;
	}
	public Integer getTotle() {
		return totle;
	}
	public void setTotle(Integer totle) {
		this.totle = totle;
	}
	public List getChildren() {
		return children;
	}
	public void setChildren(List children) {
		this.children = children;
	}
	public void addChild(Object child) {
		if (this.children == null) {
			this.children = new ArrayList<Object>();
		}
		this.children.add(child);
	}
}
