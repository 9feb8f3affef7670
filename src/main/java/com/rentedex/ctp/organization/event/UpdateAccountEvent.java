package com.rentedex.ctp.organization.event;

import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;

/**
 * Fired by the organisation manager; the listeners read the changed entities.
 */
public class UpdateAccountEvent extends Event {
	private static final long serialVersionUID = 1L;
	private V3xOrgAccount account;

	public UpdateAccountEvent(Object source) {
		super(source);
	}

	public V3xOrgAccount getAccount() {
		return account;
	}

	public void setAccount(V3xOrgAccount account) {
		this.account = account;
	}
}
