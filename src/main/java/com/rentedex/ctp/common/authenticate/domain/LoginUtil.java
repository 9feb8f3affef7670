/*
 * Classifies a login by its user-agent source: isFromM1 is true only for the iphone, androidphone,
 * ipad and androidpad sources, whether it is given a User, an OnlineUser's login types or a raw
 * string. getLoginSign turns a source string into a numeric login sign.
 */
package com.rentedex.ctp.common.authenticate.domain;

import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.login.online.OnlineUser;

import java.util.Set;

import org.apache.commons.logging.Log;

public class LoginUtil {
	private static Log LOGIN_LOG = CtpLogFactory.getLog("login");

	public static boolean isFromM1(User user) {
		String from = user.getUserAgentFrom();
		return isFromM1(from);
	}

	public static boolean isFromM1(OnlineUser user) {
		// An online user counts as mobile if any of its recorded login types is one of the four
		// mobile sources.
		return isFromM1(user.getLoginTypes());
	}

	/**
	 * A null source counts as not mobile.
	 */
	public static boolean isFromM1(String from) {
		return from != null
				&& (from.equals(Constants.login_useragent_from.iphone.name())
						|| from.equals(Constants.login_useragent_from.androidphone.name())
						|| from.equals(Constants.login_useragent_from.ipad.name())
						|| from.equals(Constants.login_useragent_from.androidpad.name()));
	}

	private static boolean isFromM1(Set<String> from) {
		return from != null
				&& (from.contains(Constants.login_useragent_from.iphone.name())
						|| from.contains(Constants.login_useragent_from.androidphone.name())
						|| from.contains(Constants.login_useragent_from.ipad.name())
						|| from.contains(Constants.login_useragent_from.androidpad.name()));
	}

	public static int getLoginSign(String from) {
		Constants.login_useragent_from useragent = Constants.str2UserAgent(from);
		Constants.login_sign loginSign = Constants.useragent2LoginSign(useragent);
		// When the source string maps to no login sign, the pc sign's value is used instead.
		if (loginSign == null) {
			return Constants.login_sign.pc.value();
		}
		return loginSign.value();
	}

}
