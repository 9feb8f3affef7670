/*
 * Publishes an application's URL settings, Ajax manager names and service addresses into Redis
 * sets, each keyed by a prefix plus the app id. For even app ids, the entries already in the base
 * application's set are removed first, and nothing is written when none remain. Each method
 * returns true on success or when there is nothing to write. It returns false after logging an
 * exception, which includes a non-numeric app id.
 */
package com.rentedex.ctp.common.config;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.redis.RedisHandler;

import java.util.Set;

import org.apache.commons.logging.Log;

public class AppUrlReportImpl implements AppUrlReport {
	private static final Log logger = CtpLogFactory.getLog(AppUrlReportImpl.class);

	@Override
	public boolean reportAppUrls(String appId, Set<String> urlSetting) {
		if (urlSetting == null || urlSetting.size() == 0) {
			return true;
		}
		try {
			// Example: appId "4" gives 4 & 1 = 0, so it is filtered against the base app, while
			// "3" is written unfiltered.
			if ((Integer.parseInt(appId) & 1) == 0) {
				// 不处理系统基础urlSetting
				String baseAppId = getBaseAppId();
				Set baseUrlSet = RedisHandler.getConfigRedisTemplate().opsForSet()
						.members("Platform:Url:" + baseAppId);
				// This removes entries from the caller's own set, so the caller sees the change
				// afterwards.
				urlSetting.removeAll(baseUrlSet);
				if (urlSetting.size() == 0) {
					return true;
				}
			}
			RedisHandler.getConfigRedisTemplate().opsForSet().add("Platform:Url:" + appId, urlSetting.toArray());
			return true;
		} catch (Exception e) {
			logger.error("设置应用[" + appId + "] urlMapping信息发生异常 ", e);
		}
		return false;
	}

	/**
	 * The base app is the first odd id found among the Platform:Url:* keys, in the order Redis
	 * returns them, and "1" when there is none. For example, keys Platform:Url:2 and
	 * Platform:Url:5 give "5". A non-numeric key suffix throws into the caller's catch.
	 */
	private String getBaseAppId() {
		String baseAppId = "1";
		Set<String> keys = RedisHandler.getConfigRedisTemplate().keys("Platform:Url:*");
		for (String key : keys) {
			String appId = key.substring(key.lastIndexOf(":") + 1);
			if ((Integer.parseInt(appId) & 1) > 0) {
				return appId;
			}
		}
		return baseAppId;
	}

	@Override
	public boolean reportAjaxDoManagerNamess(String appId, Set<String> managerNames) {
		if (managerNames == null || managerNames.size() == 0) {
			return true;
		}
		try {
			// The base id is taken from the URL keys even though the set read here is the Ajax
			// manager set.
			if ((Integer.parseInt(appId) & 1) == 0) {
				// 不处理系统基础managerNames
				Set baseManagerNames = RedisHandler.getConfigRedisTemplate().opsForSet()
						.members("Platform:Ajax:Do:Manager:" + getBaseAppId());
				managerNames.removeAll(baseManagerNames);
				if (managerNames.size() == 0) {
					return true;
				}
			}
			RedisHandler.getConfigRedisTemplate().opsForSet().add("Platform:Ajax:Do:Manager:" + appId, managerNames.toArray());
			return true;
		} catch (Exception e) {
			logger.error("设置应用[" + appId + "] urlMapping信息发生异常 ", e);
		}
		return false;
	}
	
	@Override
	public boolean reportAjaxServletManagerNamess(String appId, Set<String> managerNames) {
		if (managerNames == null || managerNames.size() == 0) {
			return true;
		}
		try {
			if ((Integer.parseInt(appId) & 1) == 0) {
				// 不处理系统基础managerNames
				Set baseManagerNames = RedisHandler.getConfigRedisTemplate().opsForSet()
						.members("Platform:Ajax:Servlet:Manager:" + getBaseAppId());
				managerNames.removeAll(baseManagerNames);
				if (managerNames.size() == 0) {
					return true;
				}
			}
			RedisHandler.getConfigRedisTemplate().opsForSet().add("Platform:Ajax:Servlet:Manager:" + appId, managerNames.toArray());
			return true;
		} catch (Exception e) {
			logger.error("设置应用[" + appId + "] urlMapping信息发生异常 ", e);
		}
		return false;
	}

	@Override
	public boolean reportServiceAddress(String appId, String host, int port) {
		try {
			// Each entry has the form host:port; for example, host app1 and port 8080 give
			// "app1:8080".
			RedisHandler.getConfigRedisTemplate().opsForSet().add("Platform:Address:" + appId, host + ":" + port);
			return true;
		} catch (Exception e) {
			logger.error("设置应用[" + appId + "] 服务地址信息发生异常 ", e);
		}
		return false;
	}

}
