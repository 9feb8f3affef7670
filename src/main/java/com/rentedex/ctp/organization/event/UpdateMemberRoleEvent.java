package com.rentedex.ctp.organization.event;

import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.organization.bo.MemberRole;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import java.util.List;

/**
 * Fired by the organisation manager; the listeners read the changed entities.
 */
public class UpdateMemberRoleEvent extends Event {
	private static final long serialVersionUID = 1L;
	private V3xOrgMember member;
	private List<MemberRole> newMemberRole;

	public UpdateMemberRoleEvent(Object source) {
		super(source);
	}

	public V3xOrgMember getMember() {
		return member;
	}

	public void setMember(V3xOrgMember member) {
		this.member = member;
	}

	public List<MemberRole> getNewMemberRole() {
		return newMemberRole;
	}

	public void setNewMemberRole(List<MemberRole> newMemberRole) {
		this.newMemberRole = newMemberRole;
	}
}
