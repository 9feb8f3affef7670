package com.rentedex.ctp.login;

import com.rentedex.ctp.common.constants.LoginResult;

/**
 * 登录验证不通过，带登录结果。
 */
public class LoginAuthenticationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final LoginResult loginResult;

    public LoginAuthenticationException(LoginResult loginResult) {
        super(String.valueOf(loginResult));
        this.loginResult = loginResult;
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }
}
