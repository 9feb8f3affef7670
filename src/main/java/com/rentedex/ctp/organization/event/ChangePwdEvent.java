package com.rentedex.ctp.organization.event;

import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.organization.bo.V3xOrgMember;

/**
 * Fired by the organisation manager; the listeners read the changed entities.
 */
public class ChangePwdEvent extends Event {
	private static final long serialVersionUID = 1L;
	private V3xOrgMember member;

	public ChangePwdEvent(Object source) {
		super(source);
	}

	public V3xOrgMember getMember() {
		return member;
	}

	public void setMember(V3xOrgMember member) {
		this.member = member;
	}
}
