/*
 * Filters office-transformation requests: it stores request and response in WebUtil, takes the
 * part of the URI after the trans path prefix, makes sure a current user is in the session, then
 * lets the cached adapter's filter decide. Path checks come before the user lookup, so the blank
 * root path returns true with no user at all.
 */
package com.rentedex.ctp.common.office.trans;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.office.trans.util.OfficeTransHelper;
import com.rentedex.ctp.common.web.GenericFilterProxy;
import com.rentedex.ctp.common.web.util.WebUtil;
import com.rentedex.ctp.services.security.ServiceManager;
import com.rentedex.ctp.util.Cookies;
import com.rentedex.ctp.util.Strings;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

public class OfficeTransFilterImpl extends GenericFilterProxy
{

    private static final long serialVersionUID = -8336186823166931012L;

    @Override
    public boolean doFilter(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // 设置request和response
        WebUtil.setRequest(request);
        WebUtil.setResponse(response);
        // 获取文件名
        String fileName = extractFileName(request);
        // A path containing ../ returns false before any user or adapter step.
        if (fileName.contains("../"))
        {//安全问题,该请求非法，不进行拦截
            return false;
        }
        if (Strings.isBlank(fileName))
        {//根路径，返回true
            return true; 
        }
        //session中没有当前用户时，通过token初始化当前用户
        HttpSession session = request.getSession();
        User user=(User)session.getAttribute("com.rentedex.current_user");
        if(user==null) {
        	// The token is looked up in the header first, then the request parameter, then the
        	// cookie.
        	String token =  request.getHeader("token");
        	if(Strings.isEmpty(token))
        		token = request.getParameter("token");
        	if(Strings.isEmpty(token))
        		token = Cookies.get(request, "token");
        	// An absent token, the literal text "null" in any case, or a token that fails
        	// checkToken ends the filter with false.
        	if(Strings.isEmpty(token) || "null".equalsIgnoreCase(token) || !ServiceManager.checkToken(token)) {
        		return false;
        	}else{
        		ServiceManager.getInstance().initCurrentUser(request,token);
        		// The user built from the token is stored in the session under the same key, so
        		// later requests in that session skip the token lookup.
        		session.setAttribute("com.rentedex.current_user", AppContext.getCurrentUser());
        	}
        }
        // 获取过滤器
        AdapterFactory policy = AdapterFactory.getInstance();
        if (policy != null)
            return policy.getFilter().filter(request, response);
        else
            // 直接返回false
            return false;
    }

    /**
     * 获取转换路径
     * 
     * @param request
     * @return
     */
    private String extractFileName(HttpServletRequest request) {
        // substringAfter returns an empty string when the URI lacks the prefix, so such requests
        // count as the root path and return true.
        return StringUtils.substringAfter(request.getRequestURI(), OfficeTransHelper.getOfficeTransPathPrefix());
    }

}
