/*
 * Contract for reporting an application's URLs, ajax manager names and service address by appId;
 * each method returns whether the report succeeded.
 */
package com.rentedex.ctp.common.config;

import java.util.Set;

/**
 * URL注册接口
 */
public interface AppUrlReport {
	boolean reportAppUrls(String appId, Set<String> urlSetting);
	boolean reportAjaxDoManagerNamess(String appId, Set<String> managerNames);
	boolean reportAjaxServletManagerNamess(String appId, Set<String> managerNames);
	boolean reportServiceAddress(String appId, String host, int port);
}
