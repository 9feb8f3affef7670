/*
 * Declares a servlet request and response filtering step that may throw any exception, plus
 * operations that add an array of host addresses and delete them.
 */
package com.rentedex.ctp.common.config.manager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HttpFilter管理
 *
 */
public interface HttpSecurityFilterManager {

	public void doFrameFilter(HttpServletRequest request, HttpServletResponse response) throws Exception;

	public void addHostAddress(String[] host);
	
	public void deleteHostAddress();
	
}
