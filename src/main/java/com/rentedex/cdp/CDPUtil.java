/*
 * Static helpers that push data maps through the single connector from CDPAgent. User events are
 * maps keyed ip, userName, actionUrl, loadTime and queryString, and they are always pushed with
 * the optLog action type. sendCDP lets the caller choose the type.
 */
package com.rentedex.cdp;

import java.util.HashMap;

public class CDPUtil {
	public static void sendUserEvent(String ip, String loginName, String action, long loadTime, String queryString) {
		sendUserEvent(buildUserEventContext(ip, loginName, action, loadTime, queryString));
	}

	public static HashMap buildUserEventContext(String ip, String loginName, String action, long loadTime, String queryString) {
		HashMap data = new HashMap();
		data.put("ip", ip);
		data.put("userName", loginName);
		data.put("actionUrl", action);
		data.put("loadTime", loadTime);
		data.put("queryString", queryString);
		return data;
	}

	public static void sendUserEvent(HashMap data) {
		CDPAgent.getConnectorInstance().push(CDPEnums.actionType.optLog.getKey(), data);
	}

	/**
	 * send
	 * 
	 * @param actionType
	 * @param data
	 */
	public static void sendCDP(int actionType, HashMap data) {
		CDPAgent.getConnectorInstance().push(actionType, data);
	}
}
