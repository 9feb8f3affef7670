/*
 * Maps login channels to integer keys and message keys. getEnum scans the values for an exact key
 * match and returns null when none matches, so 10 yields rest and 3 yields null. getText resolves
 * the stored message key through ResourceUtil, and getValue returns the number as a decimal
 * string, such as "8" for wechat.
 */
package com.rentedex.ctp.common.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

/**
 * 登录标记枚举
 */
public enum LoginSignEnum implements EnumsCode {
	pc(0x1,"online.loginType.pc"),phone(0x2,"online.loginType.m3"),
	ucpc(0x4,"common.uc.label"),wechat(0x8,"online.loginType.weixin"),
	rest(0xa,"online.loginType.rest");
	private int value;
	private String text;

	private LoginSignEnum(int value,String text){
		this.value = value;
		this.text = text;
	}

	public int getKey() {
		return this.value;
	}

	public static LoginSignEnum getEnum(int key) {
		LoginSignEnum[] arry = LoginSignEnum.values();
		for (LoginSignEnum category : arry) { // 遍历枚举值
			if (category.getKey() == key) { // 如果遍历到了指定的枚举值
				return category; // 返回该枚举值
			}
		}
		return null;
	}
	/**
	 * @return the text
	 */
	@Override
	public String getText() {
		return ResourceUtil.getString(this.text);
	}

	@Override
	public String getValue() {
		return String.valueOf(this.value);
	}
}
