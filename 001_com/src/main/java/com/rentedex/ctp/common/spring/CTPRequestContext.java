/*
 * Wraps one HTTP request together with its response and handler, and derives the names that
 * identify the call: the path, the full URL, the target class and the method. Path, URL and method
 * name are computed on first use and cached. The constructor already calls getUri to decide
 * whether the path is /ajax.do, so a malformed URI makes construction throw.
 */
package com.rentedex.ctp.common.spring;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.monitor.perfmon.PerfmonMisc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.aop.framework.AopProxyUtils;

/**
 * 每次请求相关的全局通用信息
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

    public CTPRequestContext(HttpServletRequest request, HttpServletResponse response, Object handler) throws BusinessException {
        this.request = request;
        this.response = response;
        this.handler = handler;
        if(handler != null){
            // Unwraps Spring AOP proxies so that the stored class is the real handler class rather
            // than a generated proxy.
            this.ultimateTargetClass = AopProxyUtils.ultimateTargetClass(handler);
        }else {
            this.ultimateTargetClass = null;
        }

        this.isAjax = "/ajax.do".equals(getUri());
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public String getMethodName(){
        if(method == null) {
            String m = request.getParameter("method");
            //GenericController兼容处理
            if (handler != null && "com.rentedex.v3x.common.controller.GenericController".equals(handler.getClass().getCanonicalName())) {
                // For GenericController the ViewPage parameter is used even when it is absent. A
                // null result is then not cached, so it is looked up again on every call.
                m = request.getParameter("ViewPage");
            } else if (m == null) {
                //在spring mvc中 index方法为默认
                m = "index";
            }
            method = m;
        }
        return method;
    }

    public Class getUltimateTargetClass() {
        return ultimateTargetClass;
    }

    /**
     * 如果是控制器， 则是controller name
     * 如果是ajax manager,则是manager name
     * @return
     */
    public String getClassName(){
    	if(isAjax){
    		String serviceName = getParameter("managerName");
    		// For ajax calls the managerName parameter names a bean. When no such bean exists, the
    		// raw parameter is returned as given.
    		Object bean = AppContext.getBean(serviceName);
            if(bean == null) return serviceName;
            return PerfmonMisc.getAopProxySaneName(bean);
    	}else{
    		if (ultimateTargetClass != null) return ultimateTargetClass.getName();  // controller & restful
            return null;
    	}
    }
    
    /**
     * 获取请求路径的path部分（动态参数之前）
     * @return
     */
    public String getUri() throws BusinessException {
        if(this.uri == null) {
            String uri = request.getRequestURI();

            // matches requires the whole URI to fit the pattern, so a run of two or more slashes
            // anywhere, as in /app//main.do, raises BusinessException.
            if(uri.matches(".*?/{2,}.*?")){
                throw new BusinessException("url格式错误有超过2个以上的'/'"+ uri);
            }

            // url中可能跟有动态参数的url，例如：jsessionid
            int idx = uri.indexOf(';');
            // Strips the context path and everything from the first semicolon on. With context
            // /app, /app/main.do;jsessionid=X becomes /main.do.
            uri = uri.substring(request.getContextPath().length(), (idx == -1 ? uri.length() : idx));

            this.uri = uri;
        }
        return this.uri;
    }

    public String getUrl() throws BusinessException {
        if(url == null) {
            StringBuilder sb = new StringBuilder(getUri());
            String queryStr = request.getQueryString();
            if (queryStr != null) {
                sb.append("?").append(queryStr);
            }else{
                queryStr = "";
            }
            url = sb.toString();
        }
        return url;
    }

    public String getParameter(String name){
        return request.getParameter(name);
    }

    public boolean isAjax()throws BusinessException {
        return isAjax;
    }
}
