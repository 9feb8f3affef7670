/*
 * Lists the date grouping granularities (day, month, quarter and year). Each one pairs a code with
 * a resource key that getText resolves through ResourceUtil into a localized label.
 */
package com.rentedex.ctp.report.design.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

/**
 * <p/>
 * 日期分组方式
 */
public enum DateTypeEnum implements EnumsCode {

    day("day", "report.reportDesign.groupDay"),
    month("month", "report.reportDesign.groupMonth"),
    quarter("quarter", "report.reportDesign.groupQuarter"),
    year("year", "report.reportDesign.groupYear");

    private String value;
    /**
     * Resource key, not display text; getText resolves it on every call.
     */
    private String text;

    DateTypeEnum(String value, String text) {
        this.value = value;
        this.text = text;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getText() {
        return ResourceUtil.getString(this.text,"");
    }
}
