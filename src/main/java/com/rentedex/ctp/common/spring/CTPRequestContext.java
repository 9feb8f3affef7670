/*
 * Wraps one controller request with its response and handler. Derived values are computed lazily
 * and cached: the path without context, the path plus query, and the method name. The constructor
 * resolves the handler's class behind any Spring AOP proxy. It also decides once whether the
 * request is an ajax call, which makes getClassName name the service bean given by the managerName
 * parameter instead of the handler's class.
 */
package com.rentedex.ctp.common.spring;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.monitor.perfmon.PerfmonMisc;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.springframework.aop.framework.AopProxyUtils;

/**
 * Controller逻辑运行请求上下文，包含当前的HttpServletRequest，HttpServletResponse，method方法名和class类名
 */
public class CTPRequestContext {
	
	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private final Object handler;
	
	private final Class ultimateTargetClass;
	
	private String method = null;
	private String uri = null;
	private String url = null;
	private boolean isAjax = false;
	
	private static final Log LOGGER = CtpLogFactory.getLog(CTPRequestContext.class);
	
	public CTPRequestContext(HttpServletRequest request, HttpServletResponse response, Object handler) throws BusinessException{
		this.request = request;
		this.response = response;
		this.handler = handler;
		if(handler != null){
		    // Spring's AopProxyUtils unwraps proxies, so the stored class is the bean's own class,
		    // not the proxy class.
		    ultimateTargetClass = AopProxyUtils.ultimateTargetClass(handler);
		}else{
		    ultimateTargetClass = null;
		}
		String tempUri = "";
		try {
			// getUri may throw BusinessException here, which then aborts construction. If UTF-8
			// decoding fails, tempUri stays empty and the request counts as non-ajax.
			tempUri = URLDecoder.decode(this.getUri(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOGGER.error("", e);
		}
		// For example, context "/rentedex" and URI "/rentedex/ajax.do" give "/ajax.do", so isAjax
		// is true.
		this.isAjax = "/ajax.do".equals(tempUri);
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public String getMethodName() {
		if(method == null){
			String m = request.getParameter("method");
			// For this handler class the name comes from ViewPage with no "index" default. If
			// ViewPage is absent, method stays null and is looked up again on the next call.
			if(handler != null && "com.rentedex.v3x.common.controller.GenericController".equals(handler.getClass().getCanonicalName())){
				m = request.getParameter("ViewPage");
			}else if(m == null){
				m = "index";
			}
			method = m;
		}
		return method;
	}

    /**
     * 获得真实的类名
     * 
     * @return
     */
    public Class getUltimateTargetClass() {
        return ultimateTargetClass;
    }

    /**
     * 获得类名，获取AOP代理的真实类名
     * 
     * @return
     */
    public String getClassName() {
        if (isAjax) {
            // 获得代理前原始的业务服务类名
			String serviceName = getParameter("managerName");
			Object bean = AppContext.getBean(serviceName);
			
			if (bean == null) {
				return serviceName;
			} else {
				// The bean is resolved by name, and PerfmonMisc supplies the name to report for
				// it.
				return PerfmonMisc.getAopProxySaneName(bean);
			}
        } else {
            // handler被AOP代理之后，获得原始的类名
            if (ultimateTargetClass != null) {
                return ultimateTargetClass.getName();
            }
            // Null when the context was built without a handler.
            return null;
        }
    }

	/**
	 * 将请求的URL地址简化，例如输入 /cap4/style/style.css?v=3.5.1.6 返回/cap4/style/style.css
	 * @return
     * @throws BusinessException 
	 */
	public String getUri() throws BusinessException {
		if(this.uri == null){
			String uri = request.getRequestURI();

			// Rejects any URI containing two or more consecutive slashes, for example "/a//b.do".
			if(uri.matches(".*?/{2,}.*?")){
				throw new BusinessException("url格式错误有超过2个以上的'/'" + uri);
			}
			int idx = uri.indexOf(';');
			// Drops the context path and everything from the first ';'. Example: context "/rentedex"
			// and URI "/rentedex/main.do;jsessionid=AB" give "/main.do".
			uri = uri.substring(request.getContextPath().length(), (idx == -1)?uri.length():idx);
			this.uri = uri;
		}
		return this.uri;
	}
	
	/**
	 * 将请求的URL地址简化 包含从Url传过来的参数，例如输入 /cap4/style/style.css?v=3.5.1.6 返回原样
	 * @return
     * @throws BusinessException 
	 */
	public String getUrl() throws BusinessException {
		if(this.url == null){
			// Query parameters come from the raw query string, so the result is the simplified
			// path followed by "?" and the query only when one exists.
			StringBuilder sb = new StringBuilder(this.getUri());
			String queryStr = request.getQueryString();
			if(queryStr != null){
				sb.append("?").append(queryStr);
			} else {
				queryStr = "";
			}
			this.url = sb.toString();
		}
		return this.url;
	}

	public String getParameter(String name) {
		return request.getParameter(name);
	}

	/**
	 * 是否Ajax请求
	 * @return  true 是
	 * @throws BusinessException 
	 */
	public boolean isAjax() throws BusinessException {
		return this.isAjax;
	}
}
