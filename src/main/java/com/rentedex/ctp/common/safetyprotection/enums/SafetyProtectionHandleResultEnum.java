/*
 * Lists the results of login and unauthorized-access handling, each with a numeric key and an i18n
 * resource key. getEnum maps a stored number back to a constant, and getText resolves the display
 * text through ResourceUtil.
 */
package com.rentedex.ctp.common.safetyprotection.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

public enum SafetyProtectionHandleResultEnum implements EnumsCode {
	
	FAILURE(1, "system.login.handle.result.failure"),//登录失败
	FAILURE_DeviceSecret(4, "system.login.handle.result.failure_devicesecret"),//设备密钥校验登录失败
	LOCK(2, "system.login.handle.result.lock"),//锁定帐号
	HOLD_BACK(3, "system.unauthorized.access.handle.result.holdBack");//禁止访问
	
	/**
	 * Searches values linearly by key and returns null for an unknown key such as 0; constants are
	 * not declared in key order, so ordinal() is not the key.
	 */
	public static SafetyProtectionHandleResultEnum getEnum(int key) {
		SafetyProtectionHandleResultEnum[] enums = SafetyProtectionHandleResultEnum.values();
		for (SafetyProtectionHandleResultEnum category : enums) {
            if (category.getKey() == key)
                return category;
        }
        return null;
	}

	private int value;

	private String text;

	SafetyProtectionHandleResultEnum(int value, String text) {
		this.value = value;
		this.text = text;
	}

	public int getKey() {
		return this.value;
	}

	@Override
	public String getText() {
		return ResourceUtil.getString(this.text);
	}

	@Override
	public String getValue() {
		return String.valueOf(this.value);
	}
}
