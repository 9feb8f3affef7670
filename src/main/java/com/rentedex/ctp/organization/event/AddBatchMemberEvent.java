package com.rentedex.ctp.organization.event;

import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import java.util.List;

/**
 * Fired by the organisation manager; the listeners read the changed entities.
 */
public class AddBatchMemberEvent extends Event {
	private static final long serialVersionUID = 1L;
	private List<V3xOrgMember> batchMembers;

	public AddBatchMemberEvent(Object source) {
		super(source);
	}

	public List<V3xOrgMember> getBatchMembers() {
		return batchMembers;
	}

	public void setBatchMembers(List<V3xOrgMember> batchMembers) {
		this.batchMembers = batchMembers;
	}
}
