package com.rentedex.ctp.workflow.util;

/**
 * 流程代码格式化用的字符串工具。
 */
public class StringUtil {

    /**
     * 把 src 中所有的 mark（按字面，不是正则）替换成 replacement。
     */
    public static String replaceMarkAll(String src, String mark, String replacement) {
        if (src == null || mark == null || mark.isEmpty()) {
            return src;
        }
        return src.replace(mark, replacement == null ? "" : replacement);
    }
}
