/*
 * Maps the two REST user enabled states to codes: getValue returns the key as "0" or "1", and
 * getText resolves the stored i18n key through ResourceUtil into a display label.
 */
package com.rentedex.ctp.usersystem.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

/**
 * 用户状态信息
 *
 */
public enum RestUserEnableEnum implements EnumsCode {
    enum0(0, "usersystem.restUser.falseflag"),
    enum1(1, "usersystem.restUser.trueflag");
    private int key;
    private String text;

    private RestUserEnableEnum(int key, String text) {
        this.key = key;
        this.text = text;
    }

    @Override
    public String getValue() {
        return String.valueOf(key);
    }

    @Override
    public String getText() {
        return ResourceUtil.getString(text);
    }
}
