/*
 * Collects the string keys for login form values, remembered credentials, verification codes and
 * the chosen account, plus one verification-code lifetime.
 */
package com.rentedex.ctp.common.constants;

/**
 * 常量类型，作为参数传递等需要枚举的值写在这里
 * 
 */
public final class LoginConstants {
	public final static String USERNAME = "login_username";
	public final static String PASSWORD = "login_password";
	
	public final static String LOCALE = "login_locale";
	public final static String TIMEZONE = "login.timezone";//时区保存

	public final static String DESTINATION="login.destination";
	/**
	 * Result, VerifyCode and NoAuthentication keep mixed-case constant names, yet their values all
	 * share the "login." prefix.
	 */
	public final static String Result="login.result";
	public final static String VerifyCode="login.VerifyCode";
	public final static String NoAuthentication="login.NoAuthentication";
	/**存储记住用户名*/
	public final static String rememberName="login.rememberName";
	/**存储记住密码*/
	public final static String rememberPassword="login.rememberPassword";
	
	/** 验证码过期时间*/
	public final static String VERIFY_CODE_EXPIRETIME="verifycodeexpiretime";

	/**
	 * 10*60*1000L is 600,000 milliseconds, which is ten minutes; the L makes the final product a
	 * long.
	 */
	public final static Long VERIFY_CODE_EXPIRETIME_TENMINUTES=10*60*1000L;
	/**登录页面选择单位的值**/
	public final static String LOGIN_ACCOUNT_ID="login.accountId";

    /** 手机号登录存储的手机号 */
    public final static String PHONENUMBER = "phone_number";

    /** 短信手机验证码登录存储的短信验证码 */
    public final static String SMSVERIFYCODE = "login_smsVerifyCode";


}
