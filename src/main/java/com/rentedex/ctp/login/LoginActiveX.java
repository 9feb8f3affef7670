package com.rentedex.ctp.login;

/**
 * 登录页使用的 ActiveX 扩展：LoginInit 按 ctp.login.activexes.activex 与 Spring bean 加载并排序。
 */
public interface LoginActiveX {
}
