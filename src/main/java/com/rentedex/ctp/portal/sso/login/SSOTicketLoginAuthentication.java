/*
 * Authenticates a login request through its "ticket" parameter. If SSOTicketManager knows the
 * ticket and reports it available, the method returns the ticket's username with a null second
 * element. Otherwise it returns null.
 */
package com.rentedex.ctp.portal.sso.login;

import com.rentedex.ctp.common.authenticate.sso.SSOTicketManager;
import com.rentedex.ctp.login.LoginAuthentication;
import com.rentedex.ctp.login.LoginAuthenticationException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SSOTicketLoginAuthentication implements LoginAuthentication {

	public String[] authenticate(HttpServletRequest request, HttpServletResponse response)
			throws LoginAuthenticationException {
		String ticket = request.getParameter("ticket");
		
		if(ticket != null){
			
			SSOTicketManager.TicketInfo ticketInfo = SSOTicketManager.getInstance().getTicketInfo(ticket);
			
			if(ticketInfo != null && ticketInfo.isAvailable()){
				String username = ticketInfo.getUsername();
				return new String[]{username, null};
			}
		}
		
		return null;
	}

}
