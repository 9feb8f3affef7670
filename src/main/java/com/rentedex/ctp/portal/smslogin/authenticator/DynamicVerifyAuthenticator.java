package com.rentedex.ctp.portal.smslogin.authenticator;

/**
 * Creates and checks the one-time codes for SMS login, keyed by login name.
 */
public interface DynamicVerifyAuthenticator {

    /**
     * 用于生成发送给用户的动态验证码
     *
     * @return 生成的验证码
     */
    String codeCreate();

    /**
     * 校验验证码是否正确
     *
     * @param loginname  用户输入的登录名
     * @param inputCode 用户输入的动态验证码
     * @return true：校验通过，false：校验不通过
     */
    boolean codeVerification(String loginname, String inputCode);

}
