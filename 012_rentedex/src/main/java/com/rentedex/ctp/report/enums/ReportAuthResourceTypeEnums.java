/*
 * Lists the four kinds of report authorisation resource, each with a numeric key and a display
 * label.
 */
package com.rentedex.ctp.report.enums;

import com.rentedex.ctp.common.code.EnumsCode;

/**
 * 
 * 授权类型枚举
 *
 */
public enum ReportAuthResourceTypeEnums implements EnumsCode {

    personal(1, "授权人员"), template(2, "授权模板"), field(3, "查看字段"), range(4, "查看范围");

    private Integer key;

    private String  value;

    private ReportAuthResourceTypeEnums(Integer key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Returns the key as text, e.g. range gives "4"; the label comes from getText.
     */
    public String getValue() {
        return String.valueOf(key);
    }

    public String getText() {
        return value;
    }

    public Integer getKey() {
        return key;
    }

}
