/*
 * Measures handling time for controller, old-style AJAX and REST requests and writes a
 * comma-separated line to the capability log. When CDP is enabled it also pushes the same values
 * as a user event and passes them to every handler in Registry. Controller tracking reads a start
 * time and method name stored earlier in the thread context and reports only requests slower than
 * the configured threshold.
 */
package com.rentedex.cdp;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CapabilityLogger;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.monitor.perfmon.PerfLogConfig;
import com.rentedex.ctp.monitor.perfmon.PerfmonMisc;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.logging.Log;

/**
 * 耗时日志
 */
public class RequestTracker {
	private static final Log LOGGER = CtpLogFactory.getLog(RequestTracker.class); 
	
	private static final String THREADLOCAL_KEY_START_TIME = "CTPHandlerInterceptor.startTime";
	private static final String THREADLOCAL_KEY_METHOD_NAME = "CTPHandlerInterceptor.methodName";

	/*
	 * CDP是否启用
	 */
	private static final boolean isCDPEnabled;

	static {
		// Read once when the class loads; later changes to the property or the plugin are not
		// seen.
		isCDPEnabled = CDPAgent.isEnabled();
	}

	public static void track(HttpServletRequest req, Object sourceHandler) {
		try {
			// Nothing is timed or sent unless the capability logger is at debug level, so CDP
			// events depend on that too.
			if (!CapabilityLogger.getInstance().isDebugEnabled()) {
				return;
			}
			Object startTimeObj = AppContext.getThreadContext(THREADLOCAL_KEY_START_TIME);
			if (startTimeObj != null) {
				long timeSpent = System.currentTimeMillis() - (Long)startTimeObj;// 耗时=当前时间-开始时间
				if (timeSpent >= PerfLogConfig.getSlowlaunchControllerTime()) {// 耗时超过阈值时才输出
					String loginName = null;
					try {
						loginName = AppContext.currentUserLoginName();
					} catch (Exception e) {
						loginName = "NOUSER";
					}
					String methodName = PerfmonMisc.getAopProxy(sourceHandler) + "." + AppContext.getThreadContext(THREADLOCAL_KEY_METHOD_NAME);
					// For the AJAX controller, the generic method name is replaced by the
					// managerName and managerMethod parameters. Commas become spaces because the
					// log line is comma-separated, so a,b gives a b.
					if (methodName.startsWith("AjaxController")) {
						String managerName = req.getParameter("managerName");
						if (managerName != null) {
							managerName = managerName.replaceAll(",", " ");
							String managerMethod = req.getParameter("managerMethod");
							if ("sectionManager".equalsIgnoreCase(managerName) && "doProjection".equals(managerMethod)) {
								String argument = req.getParameter("arguments");
								if (argument != null) {
									int sectionBeanIdBeginIndex = argument.indexOf("sectionBeanId");
									// Skips the 13-character key plus three more characters, then
									// takes text up to the next double quote. In
									// {"sectionBeanId":"abc"} the key starts at 2 and the value at
									// 18, which gives sectionManager.pj(abc).
									sectionBeanIdBeginIndex += 16;
									argument = argument.substring(sectionBeanIdBeginIndex, argument.indexOf((char) 34, sectionBeanIdBeginIndex));
								}
								methodName = managerName + ".pj(" + argument + ")";
							} else {
								methodName = managerName + "." + managerMethod;
							}
						}
					}else if(methodName.startsWith("token/")){
						methodName = "token";
					}
					String reason = req.getParameter("reason");
					String ip = Strings.getRemoteAddr(req);
					String queryString = req.getQueryString();
					CapabilityLogger.getInstance().debug(ip + "," + loginName + "," + methodName + "," + timeSpent + (PerfLogConfig.isRecordControllerParam() ? "," + queryString : "") + (reason != null ? "," + reason : ""));

					send(req, ip, loginName, methodName, timeSpent, queryString);
				}
			}
		} catch (Throwable e) {
			LOGGER.warn("输出操作日志错误", e);
		}
	}

	public static void trackV3xAjax(HttpServletRequest req, String managerName, String managerMethod, long startTime) {
		if (CapabilityLogger.getInstance().isDebugEnabled()) {
			User user = AppContext.getCurrentUser();
			String loginName = "NOUSER";
			if (user != null) {
				loginName = user.getLoginName();
			}
			long timeSpent = System.currentTimeMillis() - startTime;
			String actionUrl = "[AJAX]" + managerName + "." + managerMethod;
			String ip = Strings.getRemoteAddr(req);
			String queryString = req.getQueryString();
			CapabilityLogger.getInstance().debug(ip + "," + loginName + "," + actionUrl + "," + timeSpent + "," + queryString);

			send(req, ip, loginName, actionUrl, timeSpent, queryString);
		}
	}

	public static void trackUserAgent(HttpServletRequest req,Long logonLogId) {
		// Unlike the other methods, this one ignores the debug level and depends only on CDP being
		// enabled.
		if(isCDPEnabled){
			if(req != null) {
				String userAgent = req.getHeader("User-Agent");
				 HashMap  map = new HashMap();
				map.put("userAgent",userAgent);
				map.put("logonLogId",logonLogId);
				CDPAgent.getConnectorInstance().push(CDPEnums.actionType.userAgent.getKey(), map);
			}
		}
	}

	public static void trackRest(final ContainerRequestContext request, HttpServletRequest httpRequest, String loginName, long dt) {
		if (CapabilityLogger.getInstance().isDebugEnabled()) {
			String ip = Strings.getRemoteAddr(httpRequest);
			String methodName = request.getUriInfo().getPath();
			if(methodName.startsWith("token/")) {
				methodName = "token";
			}
			// The CDP event gets the full query parameter map as text, while the log line uses a
			// copy with the token parameter removed.
			String queryString = request.getUriInfo().getQueryParameters().toString();
			MultivaluedMap<String, String> params = new MultivaluedHashMap<String, String>(request.getUriInfo().getQueryParameters());
			params.remove("token");
			// The method name is followed by the first letter of the HTTP method, so a GET of
			// users gives users G.
			CapabilityLogger.getInstance().debug(ip + "," + loginName + "," + methodName +" " + request.getMethod().charAt(0)+ "," + dt + (PerfLogConfig.isRecordControllerParam() ? "," + params : ""));

			if (isCDPEnabled) {
				CDPUtil.sendUserEvent(ip, loginName, methodName, dt, queryString);
			}
		}
	}
	//核心register执行处
	  private static void send(HttpServletRequest req, String ip, String loginName, String methodName, long timeSpent, String queryString){
			// The same map goes to the optLog push and then to each registered handler on the
			// request thread. An exception from a handler reaches the caller; track catches it but
			// trackV3xAjax does not.
			if (isCDPEnabled) {
					HashMap map = CDPUtil.buildUserEventContext(ip, loginName, methodName, timeSpent, queryString);
					CDPUtil.sendUserEvent(map);//调用基础指令api
					Registry registry = Registry.getInstance();
					Iterator<RequestTrackingHandler> iterator = registry.iterator();
					while (iterator.hasNext()) {
						RequestTrackingHandler next = iterator.next();
						next.handle(req, map);
					}
				}
		}
	/**
	 * 说明:用户注册自定义的request拦截器
	 *
	 * @Param handler 实现了RequestTrackingHandler接口的子类
	 * @Return void
	 */
	public static void addHandler(RequestTrackingHandler handler)throws BusinessException{
		Registry.getInstance().register(handler);
	}

}
