/*
 * Lists the seven weekdays, numbered from 1 for Monday to 7 for Sunday, each with a resource key
 * for its label.
 */
package com.rentedex.ctp.cycle.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

/**
 * @Description:周枚举类<br>
 * 周几
 */
public enum WeekEnum  implements EnumsCode{
	MONDAY(1,"form.bind.set.autosend.mode.week.1.label"),
	TUESDAY(2,"form.bind.set.autosend.mode.week.2.label"),
	WEDNESDAY(3,"form.bind.set.autosend.mode.week.3.label"),
	THURSDAY(4,"form.bind.set.autosend.mode.week.4.label"),
	FRIDAY(5,"form.bind.set.autosend.mode.week.5.label"),
	SATURDAY(6,"form.bind.set.autosend.mode.week.6.label"),
	SUNDAY(7,"form.bind.set.autosend.mode.week.7.label");
	
	private int key;
	private String text;
	private WeekEnum(int key, String text) {
		this.key = key;
		this.text = text;
	}
	public int getKey() {
		return key;
	}
	@Override
	public String getValue() {
		// Gives the number as a decimal string, e.g. WEDNESDAY gives "3"; getKey gives the same
		// number as an int.
		return String.valueOf(key);
	}
	@Override
	public String getText() {
		// The label key is looked up through ResourceUtil each time, not cached.
		return ResourceUtil.getString(text);
	}
	    
}
