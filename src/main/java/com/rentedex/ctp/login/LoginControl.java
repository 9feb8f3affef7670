/*
 * Contract for login handling: setting up the login user, logging in and out with the servlet
 * request, session and response, switching the login account or template, and exposing
 * string-keyed maps of ActiveX components, interceptors and authentication classes. Login returns
 * a LoginResult, while logout returns a String. The interface fixes no call order between these
 * operations.
 */
package com.rentedex.ctp.login;

import com.rentedex.ctp.common.constants.LoginResult;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public interface LoginControl {

    public void initLoginUser() throws BusinessException;

    /**
     * 执行登录
     * 
     * @param request
     * @param session
     * @param response
     * @throws BusinessException
     */
    public LoginResult transDoLogin(HttpServletRequest request,HttpSession session,
            HttpServletResponse response) throws BusinessException;

    /**
     * Unlike login, the result is a String; its meaning is left to implementations.
     */
    public String transDoLogout(HttpServletRequest request,HttpSession session,
            HttpServletResponse response) throws BusinessException;
    
    /**
     * newAccount is a primitive long, so no null account can be passed, unlike the Long template
     * id below.
     */
    public void transChangeLoginAccount(long newAccount) throws BusinessException;
    
    public void transChangeTemplate(Long templateId);
    
    
    /**
     * 注册的各种active x
     */
    public Map<String, LoginActiveX> getLoginActiveXes();

    /**
     * 注册拦截器
     */
    public Map<String, LoginInterceptor> getLoginIntercepters();

    /**
     * 注册的各种验证用户的类
     */
    public Map<String, LoginAuthentication> getLoginAuthentications();

}
