package com.rentedex.ctp.common.spring;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.trace.RequestTracker;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * 每个控制器请求（*.do，含 /ajax.do）：会话、会话中的当前用户、请求与响应放入线程上下文
 * （AppContext.initSystemEnvironmentContext），客户端以参数 _json_params 提交的 JSON 放入
 * THREAD_CONTEXT_JSONSTR_KEY（ParamUtil 读取），记下开始时间与方法名（RequestTracker）；
 * 请求结束后输出访问跟踪并清空线程上下文。urlMapping 的拦截器（spring-base.xml）。
 */
public class CTPHandlerInterceptor extends HandlerInterceptorAdapter {

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		AppContext.initSystemEnvironmentContext(request, response);
		String json = request.getParameter("_json_params");
		if (json != null) {
			AppContext.putThreadContext("THREAD_CONTEXT_JSONSTR_KEY", json);
		}
		AppContext.putThreadContext("CTPHandlerInterceptor.startTime", System.currentTimeMillis());
		AppContext.putThreadContext("CTPHandlerInterceptor.methodName", new CTPRequestContext(request, response, handler).getMethodName());
		return true;
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
		try {
			RequestTracker.track(request, handler);
		} finally {
			AppContext.clearThreadContext();
		}
	}
}
