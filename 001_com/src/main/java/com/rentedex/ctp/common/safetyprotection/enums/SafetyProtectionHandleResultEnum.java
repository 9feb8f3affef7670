/*
 * Lists the outcomes a safety-protection check can end in, each tied to an int code from 1 to 3
 * and a message key; getEnum turns a stored code back into a constant, and getText resolves the
 * key through ResourceUtil on every call.
 */
package com.rentedex.ctp.common.safetyprotection.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

/**
 *  安全保护处理结果枚举
 */
public enum SafetyProtectionHandleResultEnum implements EnumsCode {
    FAILURE(1,"system.login.handle.result.failure"),//提示失败
    LOCK(2,"system.login.handle.result.lock"),//锁定
    HOLD_BACK(3,"system.unauthorized.access.handle.result.holdBack");//拦截

    private int value;
    private String text;

    private SafetyProtectionHandleResultEnum(int value, String text) {
        this.value = value;
        this.text = text;
    }

    public int getKey() {
        return value;
    }

    /**
     * Scans every constant; a code with no match, such as 0 or 4, returns null.
     */
    public static SafetyProtectionHandleResultEnum getEnum(int key){
        SafetyProtectionHandleResultEnum[] enums = values();
        for (SafetyProtectionHandleResultEnum category : enums) {
            if(category.getKey()==key){
                return category;
            }
        }
        return null;
    }

    @Override
    public String getText() {
        return ResourceUtil.getString(text);
    }

    @Override
    public String getValue() {
        return String.valueOf(value);
    }
}
