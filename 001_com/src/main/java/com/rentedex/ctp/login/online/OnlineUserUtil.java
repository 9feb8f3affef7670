/*
 * Builds changed copies of an OnlineUser and leaves the argument untouched. Each method copies the
 * bean's properties with BeanUtils, swaps in a new ConcurrentHashMap holding the source's entries
 * that map login signs to sessions, and then edits only that new map through the copy's own remove
 * or add method.
 */
package com.rentedex.ctp.login.online;

import com.rentedex.ctp.common.constants.Constants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OnlineUserUtil {
	private final static Log LOGGER = LogFactory.getLog(OnlineUserUtil.class);
	
	/**
	 * 
	 * 返回拷贝后的目标OnlineUser，并从中移除loginSign对应的登录信息，请求入参OnlineUser保持不变<br/>
	 * @param onlineUser
	 * @param loginSign
	 * @return 拷贝后的OnlineUser
	 */
	public static OnlineUser removeLoginInfoByLoginSign(OnlineUser onlineUser,Integer loginSign){
		OnlineUser targeOnlineUser = new OnlineUser();
		try {
			// A failed copy is only logged, so the method still returns a target that may be
			// partly or wholly unfilled.
			BeanUtils.copyProperties(targeOnlineUser, onlineUser);//属性拷贝
		} catch (Exception e) {
			LOGGER.error("", e);
		}

		// A new map is needed because the property copy can leave the target sharing the source's
		// map, and editing a shared map would change the argument too.
		Map<Constants.login_sign,String> targeMap = new ConcurrentHashMap<Constants.login_sign,String>();

		Map<Constants.login_sign,String> loginInfoMap = onlineUser.getLoginInfoMap();
		if(loginInfoMap!=null){
			targeMap.putAll(loginInfoMap);
			targeOnlineUser.setLoginInfoMap(targeMap);
			targeOnlineUser.removeLoginInfoByLoginSign(loginSign);
		}
		return targeOnlineUser;
	}

	/**
	 * 
	 * 返回拷贝后的目标OnlineUser，并向其添加loginSign对应的登录信息，请求入参OnlineUser保持不变<br/>
	 * 
	 * @param onlineUser
	 * @param loginSign
	 * @param sessionId
	 * @return 拷贝后的OnlineUser
	 */
	public static OnlineUser addLoginInfoByLoginSign(OnlineUser onlineUser,Integer loginSign, String sessionId){
		OnlineUser targeOnlineUser = new OnlineUser();
		try {
			BeanUtils.copyProperties(targeOnlineUser, onlineUser);//属性拷贝
		} catch (Exception e) {
			LOGGER.error("", e);
		}

		Map<Constants.login_sign,String> targeMap = new ConcurrentHashMap<Constants.login_sign,String>();

		Map<Constants.login_sign,String> loginInfoMap = onlineUser.getLoginInfoMap();
		// When the source map is null, the session is not added and the copy is returned as it was
		// copied.
		if(loginInfoMap!=null){
			targeMap.putAll(loginInfoMap);
			targeOnlineUser.setLoginInfoMap(targeMap);
			targeOnlineUser.addLoginInfoByLoginSign(loginSign, sessionId);
		}
		return targeOnlineUser;
	}
}
