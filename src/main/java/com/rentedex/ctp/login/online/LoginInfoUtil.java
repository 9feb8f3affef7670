/*
 * Read helpers over OnlineRecorder's login records. Each session is looked up through the same
 * single-session method, and empty input gives an empty collection rather than null. Two further
 * helpers mask a session id and fold a user's login channels into one bit mask.
 */
package com.rentedex.ctp.login.online;

import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.component.cache.AdvancedCacheMap;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * OnlineRecorder工具类
 */
public class LoginInfoUtil {

	private static final Log LOGINLOG = LogFactory.getLog("login");

	public static OnlineUser.LoginInfo getLoginInfoBySession(String sessionId) {
		return OnlineRecorder.getLoginInfoBySession(sessionId, false);
	}

	public static Collection<OnlineUser.LoginInfo> getLoginInfosBySessions(Collection<String> sessionIds) {

		// A HashSet drops sessions with no record and merges entries that LoginInfo's equals
		// treats as the same.
		Collection<OnlineUser.LoginInfo> result = new HashSet<OnlineUser.LoginInfo>();
		if (CollectionUtils.isEmpty(sessionIds)) {
			return result;
		}
		for (String sessionId : sessionIds) {
			OnlineUser.LoginInfo loginInfo = LoginInfoUtil.getLoginInfoBySession(sessionId);
			if (loginInfo != null) {
				result.add(loginInfo);
			}
		}
		return result;
	}

	public static Map<Constants.login_sign, OnlineUser.LoginInfo> getLoginInfos(Map<Constants.login_sign, String> loginInfoMap) {
		AdvancedCacheMap<String, OnlineUser.LoginInfo, Byte> loginInfoCache = OnlineRecorder.loginInfoCache;
		
		Map<Constants.login_sign, OnlineUser.LoginInfo> result = new ConcurrentHashMap<Constants.login_sign, OnlineUser.LoginInfo>();
		
		if(MapUtils.isEmpty(loginInfoMap)) {
			return result;
		}
		
		// If the recorder's cache field is null, an empty map is returned even for a non-empty
		// input.
		if (loginInfoCache != null) {
			// 按各登录渠道的sessionId取出对应的登录信息
			for (Map.Entry<Constants.login_sign, String> entry : loginInfoMap.entrySet()) {
				OnlineUser.LoginInfo loginInfo = getLoginInfoBySession(entry.getValue());
				// a session whose info is gone (its node removed it at the logout) is skipped
				if (loginInfo != null) {
					result.put(entry.getKey(), loginInfo);
				}
			}
		}
		return result;
	}

	public static String mixSessionId(String sessionId) {
		// Ids shorter than four characters give an empty string. Otherwise the first and last four
		// characters surround XXX, so abcdefghij gives abcdXXXghij, and for lengths four to seven
		// the two ends overlap.
		if (sessionId == null || sessionId.length() < 4) {
			return "";
		}
		return sessionId.substring(0, 4) + "XXX" + sessionId.substring(sessionId.length() - 4);
	}

	public static int getLoginSign(OnlineUser user) {
		Map<Constants.login_sign, String> loginInfoMap = user.getLoginInfoMap();
		int result = 0;
		// Each channel's value is ORed in, so values 1 and 4 give 5. An empty map gives 0, and a
		// null map throws NullPointerException.
		for (Constants.login_sign sign : loginInfoMap.keySet()) {
			result |= sign.value();
		}
		return result;
	}
}
