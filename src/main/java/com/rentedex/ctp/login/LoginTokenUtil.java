/*
 * Signs in a request by the token in its "ltoken" header. The token is looked up through
 * LoginTokenManager and its login name and account are checked with LoginUtil.checkMobileLicense.
 * A User is then built through LoginUserManager, attached to any existing session and registered
 * online with LoginUtil.add2Online. Both managers are fetched by bean name from AppContext on
 * first use and kept in static fields.
 */
package com.rentedex.ctp.login;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.LoginResult;
import com.rentedex.ctp.common.exceptions.BusinessException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoginTokenUtil {
	  protected static Log log = LogFactory.getLog(LoginTokenUtil.class);
	  private static LoginTokenManager loginTokenManager;
	  private static LoginUserManager loginUserManager;

	  private static LoginUserManager getLoginUserManager()
	  {
	    if (loginUserManager == null) {
	      loginUserManager = (LoginUserManager)AppContext.getBean("loginUserManager");
	    }
	    return loginUserManager;
	  }

	  private static LoginTokenManager getLoginTokenManager() {
	    if (loginTokenManager == null) {
	      loginTokenManager = (LoginTokenManager)AppContext.getBean("loginTokenManager");
	    }

	    return loginTokenManager;
	  }

	  public static LoginResult checkLoginToken(HttpServletRequest request) {
	    String tokenId = request.getHeader("ltoken");
	    // No header, or no token manager bean, gives result 1010.
	    if ((tokenId != null) && (getLoginTokenManager() != null)) {
	      LoginToken ltoken = getLoginTokenManager().get(tokenId);
	      if (ltoken != null) {
	        String loginName = ltoken.getLoginName();

	        LoginResult licenseCheck = LoginUtil.checkMobileLicense(loginName, ltoken.getLoginAccount().longValue());
	        // Any license result other than OK goes back to the caller unchanged, before a user is
	        // built.
	        if (!LoginResult.OK.equals(licenseCheck)) return licenseCheck;
	        try
	        {
	          User user = getLoginUserManager().create(loginName, ltoken.getUserAgentFrom(), request);
	          // A null user gives 1010, the same code as a BusinessException from create.
	          if (user == null) return new LoginResult(1010);

	          // false means no session is created here, so the user is stored only when the
	          // request already has one.
	          HttpSession session = request.getSession(false);
	          if ((user != null) && (session != null)) {
	            session.setAttribute("com.rentedex.current_user", user);
	          }

	          user.setLoginState(User.login_state_enum.ok);
	          LoginUtil.add2Online(user);
	          return LoginResult.OK;
	        } catch (BusinessException e) {
	          return new LoginResult(1010);
	        }
	      }
	      // Reached only when a header was given but no token matches it, which gives 5001 rather
	      // than 1010.
	      log.info("this Ltoken is Invalid !");
	      return new LoginResult(5001);
	    }

	    return new LoginResult(1010);
	  }
}
