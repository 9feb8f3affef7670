package com.rentedex.ctp.organization.event;

import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;

/**
 * Fired by the organisation manager; the listeners read the changed entities.
 */
public class AddLevelEvent extends Event {
	private static final long serialVersionUID = 1L;
	private V3xOrgLevel level;

	public AddLevelEvent(Object source) {
		super(source);
	}

	public V3xOrgLevel getLevel() {
		return level;
	}

	public void setLevel(V3xOrgLevel level) {
		this.level = level;
	}
}
