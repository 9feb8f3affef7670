package com.rentedex.ctp.cluster.beans;

import java.io.Serializable;

import com.rentedex.ctp.common.authenticate.sso.SSOTicketManager.TicketInfo;

/**
 * Serializable copy of a single sign-on ticket that SSOTicketManager sends to the other cluster
 * nodes, so that SSOTicketHandler there registers the same ticket.
 */
public class NotificationSSOTicket implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ticket;

	private String username;

	private String from;

	public NotificationSSOTicket() {
	}

	public NotificationSSOTicket(String ticket, String username, String from) {
		this.ticket = ticket;
		this.username = username;
		this.from = from;
	}

	public NotificationSSOTicket(TicketInfo info) {
		this(info.getTicket(), info.getUsername(), info.getFrom());
	}

	public String getTicket() {
		return ticket;
	}

	public String getUsername() {
		return username;
	}

	public String getFrom() {
		return from;
	}

	@Override
	public String toString() {
		return new StringBuilder("NotificationSSOTicket [ticket=").append(ticket).append(", username=").append(username)
				.append(", from=").append(from).append("]").toString();
	}
}
