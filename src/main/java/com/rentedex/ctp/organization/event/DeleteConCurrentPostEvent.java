package com.rentedex.ctp.organization.event;

import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.organization.bo.V3xOrgRelationship;

/**
 * Fired by the organisation manager; the listeners read the changed entities.
 */
public class DeleteConCurrentPostEvent extends Event {
	private static final long serialVersionUID = 1L;
	private V3xOrgRelationship rel;

	public DeleteConCurrentPostEvent(Object source) {
		super(source);
	}

	public V3xOrgRelationship getRel() {
		return rel;
	}

	public void setRel(V3xOrgRelationship rel) {
		this.rel = rel;
	}
}
