package com.rentedex.ctp.user.security.authentication.provider;

import com.rentedex.ctp.user.security.authentication.Authentication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Spring never instantiates this abstract class. Only concrete subclasses become beans, and each
 * supplies every step of the check and the success token.
 */
@Component
public abstract class AbstractAuthenticationProvider {

    private static final Logger log = LoggerFactory.getLogger(AbstractAuthenticationProvider.class);


    /**
     * 登录方式，约定什么方式登录 采用什么登录实现
     * @return String 登录方式
     */
    public abstract String getAuthenticationType();

    /**
     * 是否支持给定的认证类型
     */
    public abstract boolean supports(Class<?> authentication);

    /**
     * 根据传递来的authentication 作为凭证 中的身份（用户名）作为依据，获取用户信息 并且 返回
     */
    public abstract Authentication retrieveUser(Authentication authRequest);

    /**
     * 预先一些校验 用户、参数相关校验对自己参数的校验
     */
    public abstract void preAuthenticationCheck(Authentication authentication);

    /**
     * 后处理 校验密码是否过期之类的
     */
    public abstract void postAuthenticationCheck(Authentication authentication);

    /**
     * 真实的检验，密码等 通过 获取密码编码器之类的 对用户输入的密码 加密 matches 对比
     */
    public abstract void additionalAuthenticationChecks(Authentication authentication);

    /**
     * 构造成功的认证token
     * principal 一般是用户 也就是登陆的用户信息
     */
    public abstract Authentication createSuccessAuthentication(Object principal, Authentication authentication);
}
