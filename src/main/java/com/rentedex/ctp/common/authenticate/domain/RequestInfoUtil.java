/*
 * Builds diagnostic strings from the current request returned by AppContext.getRawRequest(). One
 * method flattens its cookies and the other flattens its headers, and the cookie header is
 * expanded into individual cookies.
 */
package com.rentedex.ctp.common.authenticate.domain;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.login.online.LoginInfoUtil;
import com.rentedex.ctp.util.CtpHttpRequestUtil;

import java.util.Enumeration;

import javax.servlet.http.Cookie;

public  class RequestInfoUtil{

    public static String getCookieInfo(){
		// Stays empty when the request carries no cookies; otherwise each cookie adds
		// "name:value;", e.g. cookies a=1 and b=2 give "a:1;b:2;".
		String result = "";
		Cookie[] cookies = AppContext.getRawRequest().getCookies();
		if(cookies == null) return result;
		for(Cookie temp : cookies){
			result += temp.getName()+":"+temp.getValue()+";";
		}
		return result;
	}

    public static String getHeaderInfo(){
		StringBuffer header = new StringBuffer();
		Enumeration<String> enumeration = AppContext.getRawRequest().getHeaderNames();
		while(enumeration.hasMoreElements()){
			String headerName = enumeration.nextElement();
			
			// cookie必须特殊处理
			if ("cookie".equalsIgnoreCase(headerName)) {
				Cookie[] cookies = CtpHttpRequestUtil.getCtpCookies(AppContext.getRawRequest());
				if (cookies != null) {
					for (Cookie cookie : cookies) {
						if (cookie != null) {
							String cookieName = cookie.getName();
							String cookieValue = cookie.getValue();
							// The session-id cookie is written with its value passed through
							// LoginInfoUtil.mixSessionId instead of the raw value.
							if ("jsessionid".equalsIgnoreCase(cookieName)) {
								header.append(";").append(cookie.getName()).append("=").append(
								        LoginInfoUtil.mixSessionId(cookieValue));
							} else {
								header.append(";").append(cookie.getName()).append("=").append(cookieValue);
							}
						}
					}
				}
				// Skips the raw cookie header, since its cookies were already appended one by one
				// above.
				continue;
			}

			// getHeader returns only the first value of a header that occurs more than once.
			header.append(";").append(headerName).append(":").append(AppContext.getRawRequest().getHeader(headerName));
		}
		return header.toString();
	}
}
