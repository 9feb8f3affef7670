/*
 * Handles an SSO logout request sent by an external platform. The "from" parameter selects a
 * registered SSOLoginContext, and that context's ticket name says which request parameter carries
 * the ticket. A known ticket has its record removed and all recorded logins of its user logged
 * out, and then the current session is invalidated. Each outcome is written both as a body line
 * and as an SSOLogoutError or SSOLogoutOK header, and POST behaves like GET.
 */
package com.rentedex.ctp.portal.sso;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.authenticate.sso.SSOTicketManager;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.login.online.LoginInfoUtil;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.ctp.login.online.OnlineUser;
import com.rentedex.ctp.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSOLogoutServlet extends HttpServlet {

	private static final long serialVersionUID = -3314991710981137290L;
	
	private static final Log logLogin = LogFactory.getLog("login");

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		
		// The encoding must be set before any parameter is read, or it has no effect on decoding.
		req.setCharacterEncoding("UTF-8");
		resp.setContentType("text/html; charset=UTF-8");
		PrintWriter out = resp.getWriter();
		String from = req.getParameter("from");
		if(isBlank(from)){
			out.println("Parameter 'from' is not available.");
			resp.addHeader("SSOLogoutError", "Parameter 'from' is not available.");
			return;
		}
		
		SSOLoginContext ssoLoginContext = SSOLoginContextManager.getInstance().getSSOLoginContext(from);
		if(ssoLoginContext == null){
			// The value comes from the request, so it goes through Strings.toHTML before it is
			// echoed into the page and header.
			from = Strings.toHTML(from);
			out.println(from + " is not available.");
			resp.addHeader("SSOLogoutError", from + " is not available.");
			return;
		}
		
		String ticketName = ssoLoginContext.getTicketName();
		String ticket = req.getParameter(ticketName);
		if(isBlank(ticket)){
			ticketName = Strings.toHTML(ticketName);
			out.println("Parameter '" + ticketName + "' is not available.");
			resp.addHeader("SSOLogoutError", "Parameter '" + ticketName + "' is not available.");
			return;
		}
		
		// 1. 注销指定客户的凭证
		SSOTicketManager.TicketInfo ticketInfo = 
				SSOTicketManager.getInstance().getTicketInfo(ticket);
		// An unknown ticket skips the user logout but still falls through to session invalidation
		// and the OK response.
		if(ticketInfo != null){
			// The record is removed by the username taken from the ticket, not by the ticket
			// string itself.
			SSOTicketManager.getInstance().removeTicketInfo(ticketInfo.getUsername());
			// 2. 注销指定登录用户的用户在线信息
			logoutUser(ticketInfo.getUsername(), req);
		}
		
		// 3. 注销会话session
		try{
			// Passing false avoids creating a session only to invalidate it. Invalidating a
			// session that is already invalid throws IllegalStateException, which the empty catch
			// swallows.
			HttpSession session = req.getSession(false);
			if(session != null){
				session.invalidate();
			}
		}catch(Exception e){
		}
		
		out.println("SSO Logout OK.");
		resp.addHeader("SSOLogoutOK", "SSO Logout OK.");
	}
	
	/**
	 * Looks the name up among online users first and then among online admins, so at most one
	 * record is logged out. For each of its login entries, a User is built from the session id,
	 * current account, internal id and login type, passed to OnlineRecorder.logoutUser, and logged
	 * with the remote address.
	 */
	private void logoutUser(String loginName, HttpServletRequest request){
		OnlineUser onlineUser = OnlineRecorder.getOnlineUser(loginName);
		if(onlineUser == null){
			onlineUser = OnlineRecorder.getOnlineAdmin(loginName);
		}
		if(onlineUser == null){
			return;
		}
		Map<Constants.login_sign,OnlineUser.LoginInfo> loginInfos = LoginInfoUtil.getLoginInfos(onlineUser.getLoginInfoMap());
		if(null!=loginInfos){
			for(OnlineUser.LoginInfo info: loginInfos.values()){
				User user = new User();
				user.setSessionId(info.getSessionId());
				user.setLoginAccount(info.getCurrentAccountId());
				user.setId(onlineUser.getInternalId());
				user.setUserAgentFrom(info.getLoginType());
				user.setLoginName(loginName);
				OnlineRecorder.logoutUser(user);
				logLogin.info("SSO退出：" + user.getLoginName() + ", "
						+ user.getUserAgentFrom() + ", "
						+ Strings.getRemoteAddr(request));
			}
		}
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		
		this.doGet(req, resp);
	}
	
	/**
	 * Only null or zero length counts as blank, so a parameter of spaces is accepted.
	 */
	private boolean isBlank(String s){
		if(s == null || s.length() == 0){
			return true;
		}
		return false;
	}

}
