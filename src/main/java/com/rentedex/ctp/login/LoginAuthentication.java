package com.rentedex.ctp.login;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 验证用户的类：登录时依次调用（LoginInit 按 ctp.login.authentications.authentication 与 Spring bean 加载）。
 */
public interface LoginAuthentication {

    /**
     * 验证请求中的用户。
     *
     * @return {登录名, 密码}（密码可为null）；不属于本验证方式的请求返回null
     * @throws LoginAuthenticationException 属于本验证方式但验证不通过
     */
    public String[] authenticate(HttpServletRequest request, HttpServletResponse response)
            throws LoginAuthenticationException;
}
