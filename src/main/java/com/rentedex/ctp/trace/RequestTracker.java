/*
 * Writes one comma-separated line per request to the capability logger, and writes nothing when
 * that logger's debug level is off. track times controller requests from a start time stored in
 * the thread context and logs only the slow ones. trackV3xAjax and trackRest log every call, using
 * a duration or start time that their caller supplies. addHandler passes extension handlers on to
 * the Registry singleton.
 */
package com.rentedex.ctp.trace;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CapabilityLogger;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.login.online.LoginInfoUtil;
import com.rentedex.ctp.monitor.perfmon.PerfLogConfig;
import com.rentedex.ctp.monitor.perfmon.PerfmonMisc;
import com.rentedex.ctp.util.Strings;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.container.ContainerRequestContext;

import org.apache.commons.logging.Log;

/**
 * 对服务器请求进行埋点跟踪
 *
 */
public class RequestTracker {
	private static final Log LOGGER = CtpLogFactory.getLog(RequestTracker.class);

	/**
	 * These are the thread-context keys track reads: the request start time in milliseconds, and
	 * the handler method name used to build the action.
	 */
	private final static String THREADLOCAL_KEY_START_TIME = "CTPHandlerInterceptor.startTime";

	private final static String THREADLOCAL_KEY_METHOD_NAME = "CTPHandlerInterceptor.methodName";
	
	/**
	 * 输出正常的访问信息
	 * @param request
	 * @param handler
	 */
	public static void track(HttpServletRequest request, Object handler){
	    // Any failure while the line is built, such as a malformed arguments parameter, is caught
	    // below and logged as a warning, so it never propagates out of track.
	    try {
	        if (!CapabilityLogger.getInstance().isDebugEnabled()) {
	            return;
	        }

	        Object startTime = AppContext.getThreadContext(THREADLOCAL_KEY_START_TIME);
	        // Without a recorded start time there is no duration to compute, so nothing is logged.
	        if (startTime == null) {
	            return;
	        }
	        
	        
	        long loadTime = System.currentTimeMillis() - (Long)startTime;
	        // Only slow requests are logged; with a 3000 ms threshold, for example, a 2999 ms
	        // request is skipped and a 3000 ms one is logged.
	        if (loadTime >= PerfLogConfig.getSlowlaunchControllerTime()) {
	            
	        	String currentDevice = "pc";
	            
	            String loginName = "";
	            try {
	                User user = AppContext.getCurrentUser();
	                if (user != null) {
	                    currentDevice = user.getUserAgentFromEnum().name();
						loginName = user.getLoginName();
	                }
	            }catch(Exception ue){
	                if (LOGGER.isDebugEnabled()) {
	                    LOGGER.debug(ue.getMessage());
	                }
					loginName = "NOUSER";
	            }
	            
	            String action = PerfmonMisc.getAopProxy(handler) + "." + AppContext.getThreadContext(THREADLOCAL_KEY_METHOD_NAME);
	            // For the generic Ajax controller the real target comes from request parameters,
	            // so the action becomes managerName.managerMethod.
	            if (action.startsWith("AjaxController")) {
	                String name = request.getParameter("managerName");
	                if (name != null) {
	                    // A comma would split the field in the comma-separated log line, so commas
	                    // become spaces.
	                    name = name.replaceAll(",", " ");
	                    String managerMethod = request.getParameter("managerMethod");
                        if ("sectionManager".equalsIgnoreCase(name) && "doProjection".equals(managerMethod)) {
                            String arguments = request.getParameter("arguments");
                            if (arguments != null) {
                                // This skips the 13-character key plus the 3 characters after it.
                                // For {"sectionBeanId":"abc"}, from = 2 + 16 = 18, the text up to
                                // the next double quote is abc, and the action becomes
                                // sectionManager.pj(abc).
                                int from = arguments.indexOf("sectionBeanId")+16;
                                arguments = arguments.substring(from, arguments.indexOf('"', from));
                            }
                            action = name+".pj("+ arguments +")";
                        } else {
                            action = name+"."+managerMethod;
                        }
	                }
	            } else if (action.startsWith("token/")) {
	            	// Every path that starts with token/ is logged under the single action
	            	// "token".
	            	action = "token";
	            }
	            
                String reason = request.getParameter("reason");
                String ip = Strings.getRemoteAddr(request);
			    String queryString = request.getQueryString();
                // The field order is ip, device, login name, action and milliseconds. The query
                // string follows only when parameter recording is on, and the reason only when
                // present. The line ends with the session id passed through mixSessionId, or
                // "none" when there is no session.
                CapabilityLogger.getInstance().debug(ip 
		    		+"," + currentDevice
		    		+"," + loginName
		            +"," + action 
		            +"," + loadTime
		            + (PerfLogConfig.isRecordControllerParam() ? ("," + queryString) : "")
		            + (reason != null ? ("," + reason) : "")
		            + "," + LoginInfoUtil.mixSessionId(AppContext.getRawSession()==null?"none":AppContext.getRawSession().getId()));
	        }
	    } catch(Throwable e) {
	        LOGGER.warn("输出操作日志错误", e);
		}
	   
	}


	/**
	 * 输出V3X的AjaxActionListener的访问信息
	 * @param request
	 * @param serviceName
	 * @param methodName
	 * @param startTime
	 */
	public static void trackV3xAjax(HttpServletRequest request,String serviceName, String methodName,long startTime){
		// Unlike track, this applies no slow threshold and always appends the query string, which
		// becomes the text null when the request has none.
		if (CapabilityLogger.getInstance().isDebugEnabled()) {
			User user = AppContext.getCurrentUser();
			String loginName = "NOUSER";
			if (user != null) {
				loginName = user.getLoginName();
			}

			long loadTime = System.currentTimeMillis() - startTime;
			String action = "[AJAX]" + serviceName + "." + methodName;
			String ip = Strings.getRemoteAddr(request);
			String queryString = request.getQueryString();
			CapabilityLogger.getInstance()
					.debug(ip + "," + loginName + "," + action + "," + loadTime + "," + queryString);
		}
	}

    public static void trackUserAgent(HttpServletRequest request, Long logonLogId) {
    }

    /**
     * 输出REST请求的访问信息
     * @param request
     * @param req
     * @param loginName
     * @param dt
     */
	public static void trackRest(ContainerRequestContext request,HttpServletRequest req, String loginName, long dt) {
		if (!CapabilityLogger.getInstance().isDebugEnabled()) {
			return;
		}
		
		String ip = Strings.getRemoteAddr(req);
        // The JAX-RS path is the action and the HTTP method is cut to its first letter, so GET on
        // users/1 logs "users/1 G".
        String action = request.getUriInfo().getPath();
        if (action.startsWith("token/")) {
        	action = "token";
        }
        // The toString of the query parameter map is logged, and only when parameter recording is
        // on.
        String queryString = request.getUriInfo().getQueryParameters().toString();
        CapabilityLogger.getInstance().debug(
                  ip 
                + "," + loginName 
                + "," + action + " " + request.getMethod().charAt(0)
                + "," + dt
                + (PerfLogConfig.isRecordControllerParam() ? ("," + queryString) : ""));
	}


    /**
     * 扩展监听器
     * @param handler
     * @throws BusinessException
     */
	public static void addHandler(RequestTrackingHandler handler) throws BusinessException {
		// A duplicate action type reaches the caller as the BusinessException thrown by
		// Registry.register.
		Registry.getInstance().register(handler);
	}
}
