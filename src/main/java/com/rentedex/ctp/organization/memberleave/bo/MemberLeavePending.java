package com.rentedex.ctp.organization.memberleave.bo;

import java.io.Serializable;

/**
 * Number of pending items of one kind that a leaving member still holds.
 */
public class MemberLeavePending implements Serializable {
	private String key;
	private Integer count;

	private static final long serialVersionUID = 1L;

	public MemberLeavePending() {
	}

	public MemberLeavePending(String key, Integer count) {
		this.key = key;
		this.count = count;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}
}
