/*
 * Helpers used at login time: a license check for mobile logins and registration of a user as
 * online. Both license-related classes are loaded by name through MclclzUtil, and methods on them
 * are called by reflection. The license instance is fetched once, when the class loads.
 * checkMobileLicense reads the license type and register size, then applies its rules under one
 * shared lock. add2Online takes an already built user and records it as current and online.
 */
package com.rentedex.ctp.login;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.constants.LoginResult;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.login.online.OnlineManager;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.v3x.common.web.login.CurrentUser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoginUtil {
	private static final Class<?> licensePerInfoClass = MclclzUtil
			.ioiekc("com.rentedex.ctp.permission.bo.LicensePerInfo");

	private static final Class<?> productInfoClass = MclclzUtil
			.ioiekc("com.rentedex.ctp.product.ProductInfo");

	private static Object isExceedMaxLoginNumberLock = new Object();
	private static OnlineManager onLineManager;
	private static final Log LOG = LogFactory.getLog(LoginUtil.class);

	private static Object licensePerInfo;
	static {
		licensePerInfo = null;
		// Resolved once here and reused by every checkMobileLicense call.
		licensePerInfo = MclclzUtil.invoke(licensePerInfoClass, "getInstance",
				new Class[] { String.class }, null, new Object[] { "" });
	}

	public static OnlineManager getOnlineManager() {
		if (onLineManager == null) {
			onLineManager = (OnlineManager) AppContext.getBean("onlineManager");
		}
		return onLineManager;
	}

	public static LoginResult checkMobileLicense(String loginName,
			long loginAccountId) {
		// Both values are read before the lock is taken, and only the checks below run under it.
		String m1PermissionType = (String) MclclzUtil.invoke(
				licensePerInfoClass, "getM1PermissionType", null,
				licensePerInfo, null);
		// 加密锁指定的最大注册数
		Integer registerSize = (Integer) MclclzUtil.invoke(productInfoClass,
				"getMxMaxRegisterSize", null, null, null);

		// One static lock, so concurrent license checks run one at a time.
		synchronized (isExceedMaxLoginNumberLock) {
			// 最大注册数不为0时直接通过
			if (registerSize != 0) {
				return LoginResult.OK;
			}
			// 首先判断m1有没有标示。没有标示视为证书过期。
			if (!"1".equals(m1PermissionType) && !"2".equals(m1PermissionType)) {
				return LoginResult.ERROR_DOG_EXPIRED;
			}
			// m1登录超过并发人数且用户不在线时拒绝
			boolean isExceedMaxLoginNumberM1 = OnlineRecorder
					.isExceedMaxLoginNumberM1();
			// A user already online passes even when the overall limit is exceeded.
			if (isExceedMaxLoginNumberM1 && !isOnline(loginName)) {
				LOG.info("M3在线" + OnlineRecorder.getOnlineUserNumber4M1()
						+ ",M3并发" + OnlineRecorder.getMaxOnlineM1());
				return new LoginResult(4006);
			}
			// 只有单位证书的话，还需要判断单位并发数
			if ("2".equals(m1PermissionType)
					&& (OnlineRecorder.isExceedMaxLoginNumberM1InAccount(loginAccountId)
							&& !isOnline(loginName)))
				return new LoginResult(4007);
		}
		return LoginResult.OK;
	}

	public static void add2Online(User user) {
		// A null user is ignored.
		if (user == null)
			return;
		// Runs first, before the user is set as the current user or logged.
		OnlineRecorder.moveToOffline(user.getLoginName(), user.getLoginSign(),
				Constants.LoginOfflineOperation.loginAnotherone);
		// The user is set in CurrentUser and in the thread context under the same key before the
		// online log and state are written.
		CurrentUser.set(user);
		AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
		getOnlineManager().createLog(user);
		getOnlineManager().updateOnlineState(user);
	}

	private static boolean isOnline(String loginName) {
		return OnlineRecorder.getOnlineUser(loginName) != null;
	}
}
