/*
 * A base for logic bound to a servlet filter. Subclasses implement doFilter and return false to
 * stop later filters from running; each instance also carries the URL patterns it applies to.
 */
package com.rentedex.ctp.common.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Title: 代理类，这个类和filter绑定</p>
 */

public abstract class GenericFilterProxy {
	/**
	 * Null until setUrlPattern is called; the array is stored as given.
	 */
	private String[] urlPattern;
	
    /**
     * 过滤方法,return true 代表则执行其他过滤器。return false 代表不再执行其他过滤器
     * @param request
     * @param response
     * @return
     */
    public abstract boolean doFilter(HttpServletRequest request,
            HttpServletResponse response) throws Exception ;

	public String[] getUrlPattern() {
		return urlPattern;
	}

	public void setUrlPattern(String[] urlPattern) {
		this.urlPattern = urlPattern;
	}


    
}
