/*
 * Maps each login mode, by a distinct numeric code from 0 to 2, to the fully qualified name of its
 * authentication token class.
 */
package com.rentedex.ctp.user.enums;

import com.rentedex.boot.enums.Messageable;

/**
 * spi 认证token和自定义token的映射枚举
 */
public enum CtpUserSpiAuthTokenEnum implements Messageable {

	/**
	 * SPI单点登录模式
	 */
	SPI_SSO(0, "com.rentedex.ctp.user.security.authentication.SpiSsoAuthenticationToken"),

	/**
	 * 用户名密码方式登录
	 */
	USERNAME_PASSWORD(1, "com.rentedex.ctp.user.security.authentication.UsernamePasswordAuthenticationToken"),


	/**
	 * 手机动态密码登录
	 */
	PHONE_VERIFY_CODE(2, "com.rentedex.ctp.user.security.authentication.PhoneNumberDynamicPasswordAuthenticationToken");

	private int code;
	private String className;

	CtpUserSpiAuthTokenEnum(int code, String className) {
		this.code = code;
		this.className = className;
	}

	@Override
	public int code() {
		return this.code;
	}

	/**
	 * Returns the class name only as a string; the class itself is not loaded here.
	 */
	public String getClassName(){
		return className;
	}
}
