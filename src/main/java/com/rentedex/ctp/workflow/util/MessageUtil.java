package com.rentedex.ctp.workflow.util;

import com.rentedex.ctp.common.i18n.ResourceUtil;

/**
 * 流程引擎的国际化文字，取自程序的国际化资源。
 */
public class MessageUtil {

    public static String getString(String key) {
        return ResourceUtil.getString(key);
    }

    public static String getString(String key, Object... args) {
        return ResourceUtil.getString(key, args);
    }

    public static String format(String key, Object[] args) {
        return ResourceUtil.getString(key, args);
    }
}
