/*
 * Screens requests from callers who are not logged in. Non-HTTP requests and requests whose
 * existing session holds "com.rentedex.current_user" pass unchecked; any other multipart request
 * is rejected with a BusinessException that carries its query string. Three integer thresholds are
 * read from SystemProperties once, when the class is initialised, and a private helper logs an
 * error when a value exceeds its threshold.
 */
package com.rentedex.ctp.common.security;

import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.BusinessException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * 屏蔽太简单、太容易被恶意攻击的匿名用户请求；
 * 
 */
public class AnonymousRequestPolicy {
	private static Log LOG = LogFactory.getLog(AnonymousRequestPolicy.class);

    /**
     * Each of these limits is fixed for the life of the class; a changed property needs a restart.
     */
    private static int valueThreshold = SystemProperties.getInstance().getIntegerProperty("ctp.anonymous.request.param.valueLengthThreshold");

    private static int totalThreshold = SystemProperties.getInstance().getIntegerProperty("ctp.anonymous.request.param.totalLengthThreshold");

    private static int paramCountThreshold = SystemProperties.getInstance().getIntegerProperty("ctp.anonymous.request.param.countThreshold");

    public static void accept(ServletRequest req, ServletResponse resp) throws BusinessException {
        if (!(req instanceof HttpServletRequest && resp instanceof HttpServletResponse)) {
            return;
        }
        
        HttpServletRequest request = (HttpServletRequest)req;
        // Passing false means a session is never created for an anonymous caller just to do this
        // check.
        HttpSession session = request.getSession(false);
        // A logged-in user, marked by this session attribute, skips all checks.
        if(session!=null && session.getAttribute("com.rentedex.current_user") != null){
            return ;
        }
        String uri = request.getRequestURI();
        String url = uri + "?" +request.getQueryString();
        // Multipart is recognised only when the request has already been wrapped as Spring's
        // MultipartHttpServletRequest.
        boolean isMultipart = request instanceof MultipartHttpServletRequest;
        if(isMultipart){
            throw new BusinessException("不接受发起Multipart类型的匿名请求。"+request.getQueryString());
        }
    }

    /**
     * This only logs and never throws. A value equal to the threshold passes; for example, value
     * 120 with threshold 100 logs msg followed by "100，当前值为120".
     */
    private static void accept(int value, int threshold, String msg) throws BusinessException {
        if (value > threshold) {
            String message = msg +threshold+"，当前值为"+value;
            LOG.error(message);
        }
    }
}
