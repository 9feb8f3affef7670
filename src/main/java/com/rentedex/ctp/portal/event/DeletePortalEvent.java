/*
 * Event carrying one portal id as a Long; the constructor passes only the source to Event, so the
 * id is set afterwards.
 */
package com.rentedex.ctp.portal.event;

import com.rentedex.ctp.event.Event;

public class DeletePortalEvent extends Event {
	
	private static final long serialVersionUID = -339267773334339225L;
	
	private Long portalId;
	public DeletePortalEvent(Object source) {
		super(source);
	}
	public Long getPortalId() {
		return portalId;
	}
	public void setPortalId(Long portalId) {
		this.portalId = portalId;
	}
	

}
