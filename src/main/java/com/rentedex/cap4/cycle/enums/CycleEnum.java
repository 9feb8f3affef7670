/*
 * Lists the four repeat cycles. Each pairs a stored value string with an i18n key, and getText
 * resolves that key through ResourceUtil on every call, so the label follows the locale in effect
 * at that moment.
 */
package com.rentedex.cap4.cycle.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

public enum CycleEnum implements EnumsCode {
    DAY("day","form.bind.set.autosend.mode.day.label"),
    WEEK("week","form.bind.set.autosend.mode.week.label"),
    MONTH("month", "form.bind.set.autosend.mode.month.label"),
    YEAR("year", "form.bind.set.autosend.mode.year.label");

    private String value;
    private String text;

    CycleEnum(String value, String text) {
        this.value = value;
        this.text = text;
    }

    @Override
	public String getValue() {
        return value;
    }

    @Override
	public String getText() {
        // The key is looked up on each call rather than cached, so a locale change shows without
        // rebuilding the enum.
        return ResourceUtil.getString(this.text);
    }
}
