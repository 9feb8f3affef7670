/*
 * Names the keys used while logging in: credentials, locale, time zone, destination, result,
 * verification code, the no-verification type and the remember-me flags.
 */
package com.rentedex.ctp.common.constants;

/**
 * 用于登陆验证的常量
 *
 */

public final class LoginConstants {

	/**
	 * 登录时的用户名键
	 */
	public static final String USERNAME = "login_username";

	/**
	 * 登录时的密码键
	 */
	public static final String PASSWORD = "login_password";

	/**
	 * 登录时的语言键
	 */
	public static final String LOCALE = "login_locale";

	/**
	 * 登录时的时区键
	 */
	public static final String TIMEZONE = "login.timezone";

	/**
	 * 登录后的目标对话框
	 */
	public static final String DESTINATION = "login.destination";

	/**
	 * 登录返回结果
	 */
	public static final String Result = "login.result";

	/**
	 * 登录校验验证码
	 */
	public static final String VerifyCode = "login.VerifyCode";


	/**
	 * 不需要验证的类型(如:验证码)
	 */
	public static final String NoAuthentication = "login.NoAuthentication";
	
	/**
	 * 记住用户名
	 */
	public static final String rememberName = "login.rememberName";
	
	/**
	 * 记住密码
	 */
	public static final String rememberPassword = "login.rememberPassword";

	/**
	 * Uses the dotted login. prefix, while USERNAME, PASSWORD and LOCALE use login_ with an
	 * underscore.
	 */
	public static final String LOGIN_ACCOUNT_ID="login.accountId";

	
}
