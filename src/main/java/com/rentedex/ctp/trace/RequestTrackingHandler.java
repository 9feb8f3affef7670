/*
 * Extension callback registered through RequestTracker.addHandler and keyed by the int that
 * getActionType returns.
 */
package com.rentedex.ctp.trace;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface RequestTrackingHandler {

	public void handle(HttpServletRequest request, Map params);
	
	/**
	 * 监听触发类型
	 * @return
	 */
	public int getActionType();
}
