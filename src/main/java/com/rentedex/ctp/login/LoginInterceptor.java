package com.rentedex.ctp.login;

/**
 * 登录拦截器：LoginInit 按 ctp.login.intercepters.intercepter 与 Spring bean 加载并排序的登录扩展。
 */
public interface LoginInterceptor {
}
