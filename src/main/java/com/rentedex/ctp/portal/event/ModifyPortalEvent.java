/*
 * Event carrying either one PortalSet or a list of them, each set independently after
 * construction; both start null, so a listener must check which one the publisher filled.
 */
package com.rentedex.ctp.portal.event;

import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.portal.po.PortalSet;

import java.util.List;

public class ModifyPortalEvent extends Event {

	private static final long serialVersionUID = -1585305295899242809L;

	public ModifyPortalEvent(Object source) {
		super(source);
	}

	private PortalSet portalSet;
	private List<PortalSet> portalSets;

	public PortalSet getPortalSet() {
		return portalSet;
	}

	public void setPortalSet(PortalSet portalSet) {
		this.portalSet = portalSet;
	}

	public List<PortalSet> getPortalSets() {
		return portalSets;
	}

	public void setPortalSets(List<PortalSet> portalSets) {
		this.portalSets = portalSets;
	}

}
