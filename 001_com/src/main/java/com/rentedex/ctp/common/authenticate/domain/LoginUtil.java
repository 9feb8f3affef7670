/*
 * Classifies the client type recorded at login. isFromM1 reports whether it is one of four mobile
 * agent names (iphone, androidphone, ipad, androidpad), and getLoginSign maps an agent name to a
 * login-sign number.
 */
package com.rentedex.ctp.common.authenticate.domain;

import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.login.online.OnlineUser;

import java.util.Set;

public class LoginUtil {
	public static boolean isFromM1(User user){
		return isFromM1(user.getUserAgentFrom());
	}
	
	/**
	 * For an online user, this is true if any of its login types is one of those four names.
	 */
	public static boolean isFromM1(OnlineUser user){
		return isFromM1(user.getLoginTypes());
	}
	
	public static boolean isFromM1(String from){
		return from!=null && (
				from.equals(Constants.login_useragent_from.iphone.name())
				|| from.equals(Constants.login_useragent_from.androidphone.name())
				|| from.equals(Constants.login_useragent_from.ipad.name())
				|| from.equals(Constants.login_useragent_from.androidpad.name())
				);
	}
	private static boolean isFromM1(Set<String> from){
		return from!=null && (
				from.contains(Constants.login_useragent_from.iphone.name())
				|| from.contains(Constants.login_useragent_from.androidphone.name())
				|| from.contains(Constants.login_useragent_from.ipad.name())
				|| from.contains(Constants.login_useragent_from.androidpad.name())
				);
	}
	//通用登录选择：  当为ipad或pad登录时，将登录标志设置为phone
	//this method transform login sign constant
	public static int getLoginSign(String from){
		// The four mobile names, tablets included, all share the phone sign. Null, or any name not
		// listed here, falls through to the pc sign.
		if(from != null){
			if(from.equals(Constants.login_useragent_from.iphone.name())
			|| from.equals(Constants.login_useragent_from.androidphone.name())
			|| from.equals(Constants.login_useragent_from.ipad.name())
			|| from.equals(Constants.login_useragent_from.androidpad.name())){
				return Constants.login_sign.phone.value();
			}else if(from.equals(Constants.login_useragent_from.ucpc.name())){
				return Constants.login_sign.ucpc.value();
			}else if(from.equals(Constants.login_useragent_from.wechat.name())){
				return Constants.login_sign.wechat.value();
			}
		}
		return Constants.login_sign.pc.value();
	}
}
