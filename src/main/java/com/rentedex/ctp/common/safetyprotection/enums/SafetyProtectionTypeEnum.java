/*
 * Lists the kinds of safety-protection events with int codes 1 to 3 and message keys; getEnum maps
 * a code back to a constant and getText resolves the key through ResourceUtil when called.
 */
package com.rentedex.ctp.common.safetyprotection.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

/**
 * 安全保护类型枚举
 */
public enum SafetyProtectionTypeEnum implements EnumsCode {
    ABNORMAL_LOGIN(1,"system.safety.protection.type.abnormalLogin"),//异常登录
    UNAUTHORIZED_ACCESS(2,"system.safety.protection.type.unauthorizedAccess"),//非法访问
    /**
     * Its text is the literal CSRF, which getText still passes to ResourceUtil.getString like the
     * other keys.
     */
    CSRF(3,"CSRF")
    ;

    private int value;


    private String text;

    private SafetyProtectionTypeEnum(int value, String text) {
        this.value = value;
        this.text = text;
    }

    public int getKey() {
        return value;
    }

    public static SafetyProtectionTypeEnum getEnum(int key){
        SafetyProtectionTypeEnum[] enums = values();
        for (SafetyProtectionTypeEnum category : enums) {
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
