/*
 * Recovers cookies and the current user when the container parsed no cookies but a raw Cookie
 * header is present. getCtpCookies parses that header by hand. retryGetCurrentUser uses it to find
 * jsessionid values and loads each session from the sessionRepository bean. When a session holds a
 * user, it stores that session and user in AppContext.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.login.online.LoginInfoUtil;
import com.rentedex.ctp.session.CTPSessionRepository;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.session.Session;

public  class CtpHttpRequestUtil {

	private   static  final Log LOGIN_LOGGER = CtpLogFactory.getLog("login");

	/**
	 * Returns null for a null request; otherwise returns the container's cookies, unless they are
	 * missing and the header can be parsed instead.
	 */
	public  static Cookie[] getCtpCookies(HttpServletRequest request){
		if(request != null) {
		    String headerCookieStr = request.getHeader("cookie");
			Cookie[] cookies = request.getCookies();
			if((cookies == null || cookies.length == 0)) {
			    LOGIN_LOGGER.debug("1. getCookies is null !  header[cookies]: "+  headerCookieStr);
			    if (StringUtils.isNotBlank(headerCookieStr)) {
			        LOGIN_LOGGER.debug("2. setCookies !");
		    		// A header that contains neither ';' nor '=' is not parsed, and the
		    		// container's null or empty array is returned.
		    		if (headerCookieStr.contains(";") || headerCookieStr.contains("=")) {
		    			String[] ss = headerCookieStr.split(";");
		    			Cookie[] cookies1 = new Cookie[ss.length];
		    			for (int i = 0; i < ss.length; ++i) {
		    				String temp = ss[i];
		    				// Splitting on the first '=' only keeps values that contain '=': "a=1;
		    				// b=x=y" gives a=1 and b=x=y, and a pair with no '=' gets an empty
		    				// value.
		    				String[] ss2 = temp.trim().split("=", 2);
		    				Cookie cookie = new Cookie(ss2[0], ss2.length > 1 ? ss2[1] : "");
		    				cookies1[i] = cookie;
		    			}
		    			return cookies1;
		    		}
				}

			}

			return cookies;

		}
		return null;
	}


    /**
     * 请求未带cookie时，从header中解析jsessionid并从session中重新获取当前用户
     *
     * @return
     */
    public static User retryGetCurrentUser(){
	    // The user AppContext already holds is returned unchanged unless the header fallback finds
	    // a session that holds a user.
	    User user = AppContext.getCurrentUser();
	    List<String> jsessionIds = new ArrayList<String>();
        try {
	    	HttpServletRequest request =  AppContext.getRawRequest();
	        if (request != null) {
				String headerCookieStr = request.getHeader("cookie");
				Cookie[] cookies = request.getCookies();
				if((cookies == null || cookies.length == 0)) {
				    // Only a request with no parsed cookies and a non-blank Cookie header is
				    // retried.
				    if (StringUtils.isNotBlank(headerCookieStr)) {
						// 获得cookies
						Cookie[] myCookies = getCtpCookies(request);
						if(myCookies == null || myCookies.length == 0){
							return user;
						}
						LOGIN_LOGGER.debug("3. get header[cookies] is not null!");

						for (Cookie cookie : myCookies) {
							// The name match ignores case and every matching cookie is collected,
							// so several session ids may be tried.
							if ("jsessionid".equalsIgnoreCase(cookie.getName())) {
								String jsessionId = "";
								jsessionId = cookie.getValue();
								StringBuilder log = new StringBuilder();
								log.append("4. get jsessionId["+LoginInfoUtil.mixSessionId(jsessionId)+"] from cookiess");
								LOGIN_LOGGER.debug(log.toString());
								jsessionIds.add(jsessionId);
							}
						}
						if (CollectionUtils.isNotEmpty(jsessionIds)){
							// The ids are tried in turn, and a later session with a user replaces
							// an earlier one, so the last match wins.
							for(String jsessionId : jsessionIds){
								Session session = null;
								StringBuilder log = new StringBuilder();
								log.append("5. get session["+LoginInfoUtil.mixSessionId(jsessionId)+"] with CtpSessionContext");

								LOGIN_LOGGER.info(log.toString());
								CTPSessionRepository ctpSessionRepository = (CTPSessionRepository) AppContext
										.getBean("sessionRepository");
								if (ctpSessionRepository == null) {
									LOGIN_LOGGER.error("5.1 bean:sessionRepository is null");
								} else {
									session = ctpSessionRepository.getSession(jsessionId);
								}
								if (session != null) {
									User sessionUser = session.getAttribute("com.rentedex.current_user");

									// A session without the user attribute is skipped and the loop
									// moves on to the next id.
									if (sessionUser == null) {
										LOGIN_LOGGER.info("7. retry get currentUser is null");
										continue;
									}
									user = sessionUser;
									StringBuilder log7 = new StringBuilder();
									log7.append("6. get currentUser["+user.getLoginName()+"] from session");
									LOGIN_LOGGER.info(log7.toString());
									AppContext.putSessionContext("THREAD_CONTEXT_SESSION_KEY", session);
									AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);

								}
							}
						}
					}
				}
	        }
	    }catch (Exception e){
	    	// Any exception is logged, and the user found so far is returned.
	    	LOGIN_LOGGER.error("", e);
	    }

	    return user;
    }

}
