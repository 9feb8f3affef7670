package com.rentedex.ctp.portal.sso;

import com.rentedex.ctp.common.authenticate.sso.SSOTicketManager;

import java.util.UUID;

/**
 * Stand-in for an outside single-sign-on platform (not rebuilt): the trusted platform that signs its users in and
 * hands this program a ticket for each (SSOTicketManager.newTicketInfo), which the user then brings to
 * /main.do?method=login&ticket=... (SSOTicketLoginAuthentication) and the platform to /ssoLogout?from=&lt;name&gt;&amp;ticket=...
 * As a bean it is the platform's SSOLoginContext (name, ticket parameter). It is reached only in-process: no request
 * of this program issues a ticket.
 */
public class SSOPlatformStandIn extends SSOLoginContext {

	public SSOPlatformStandIn() {
		setName("standin");
		setTicketName("ticket");
	}

	/** The platform has signed in the user of this login name: a new ticket for him. */
	public String issueTicket(String loginName) {
		String ticket = UUID.randomUUID().toString();
		SSOTicketManager.getInstance().newTicketInfo(ticket, loginName, getName());
		return ticket;
	}
}
