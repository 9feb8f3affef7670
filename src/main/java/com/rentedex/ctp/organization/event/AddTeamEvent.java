package com.rentedex.ctp.organization.event;

import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.organization.bo.V3xOrgTeam;

/**
 * Fired by the organisation manager; the listeners read the changed entities.
 */
public class AddTeamEvent extends Event {
	private static final long serialVersionUID = 1L;
	private V3xOrgTeam team;

	public AddTeamEvent(Object source) {
		super(source);
	}

	public V3xOrgTeam getTeam() {
		return team;
	}

	public void setTeam(V3xOrgTeam team) {
		this.team = team;
	}
}
