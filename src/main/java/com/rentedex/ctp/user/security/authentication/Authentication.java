package com.rentedex.ctp.user.security.authentication;

import java.io.Serializable;
import java.security.Principal;

/**
 * 认证信息，存储认证后的用户信息
 */
public interface Authentication extends Principal, Serializable {

	// 获取用户凭证 返回的可能是用户密码 也可能是验证码、手机验证码等
	Object getCredentials();

	// 获取用户的详细信息
	Object getDetails();

	// 返回凭证的主体 实际登陆用户信息
	Object getPrincipal();

}
