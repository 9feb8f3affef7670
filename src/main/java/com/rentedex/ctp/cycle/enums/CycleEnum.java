/*
 * Lists the four cycle units, from day to year. Each unit pairs a stored string value with a
 * resource key for its label.
 */
package com.rentedex.ctp.cycle.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

/**
 * @Description:周期枚举类<br>
 * 天、周、月、年
 */
public enum CycleEnum implements EnumsCode{
	DAY("day","form.bind.set.autosend.mode.day.label"),
	WEEK("week","form.bind.set.autosend.mode.week.label"),
	MONTH("month","form.bind.set.autosend.mode.month.label"),
	YEAR("year","form.bind.set.autosend.mode.year.label");
	
	private String value;
	private String text;
	private CycleEnum(String value, String text) {
		this.value = value;
		this.text = text;
	}
	@Override
	public String getValue() {
		return value;
	}
	@Override
	public String getText() {
		// The key is resolved through ResourceUtil on every call, so the label follows the current
		// locale.
		return ResourceUtil.getString(text);
	}
}
