package com.rentedex.ctp.rest.bo;

import java.util.List;

/**
 * A group under the top CMP node: the account's virtual organisations, the recent contacts or the
 * joined (vjoin) unit, with the items of the group.
 */
public class CmpObjectSub {

	String type;
	String n;
	List<?> children;

	public CmpObjectSub() {
	}

	public CmpObjectSub(String type, List<?> children) {
		this.type = type;
		this.children = children;
	}

	public CmpObjectSub(String type, String n, List<?> children) {
		this(type, children);
		this.n = n;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getN() {
		return n;
	}
	public void setN(String n) {
		this.n = n;
	}
	public List<?> getChildren() {
		return children;
	}
	public void setChildren(List<?> children) {
		this.children = children;
	}
}
