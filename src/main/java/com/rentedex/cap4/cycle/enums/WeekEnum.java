/*
 * Lists the seven weekdays, numbered 1 for MONDAY through 7 for SUNDAY. getKey gives that number
 * as an int, getValue gives the same number as a string, and getText looks up the localized label
 * from the stored i18n key.
 */
package com.rentedex.cap4.cycle.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

public enum WeekEnum implements EnumsCode {
    MONDAY(1, "form.bind.set.autosend.mode.week.1.label"),
    TUESDAY(2, "form.bind.set.autosend.mode.week.2.label"),
    WEDNESDAY(3, "form.bind.set.autosend.mode.week.3.label"),
    THURSDAY(4, "form.bind.set.autosend.mode.week.4.label"),
    FRIDAY(5, "form.bind.set.autosend.mode.week.5.label"),
    SATURDAY(6, "form.bind.set.autosend.mode.week.6.label"),
    SUNDAY(7, "form.bind.set.autosend.mode.week.7.label");

    private int key;
    private String text;

    WeekEnum(int key, String text) {
		this.key = key;
        this.text = text;
    }

    public int getKey(){
        return key;
    }

    @Override
	public String getValue() {
        // Example: WEDNESDAY has key 3, so getValue returns "3". Callers that compare strings must
        // use this value and not name().
        return String.valueOf(this.key);
    }

    @Override
	public String getText() {
        return ResourceUtil.getString(this.text);
    }
}
