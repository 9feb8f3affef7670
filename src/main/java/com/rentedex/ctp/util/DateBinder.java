package com.rentedex.ctp.util;

import java.beans.PropertyEditorSupport;
import java.util.Date;

/**
 * 请求参数绑定：把 yyyy-MM-dd、yyyy-MM-dd HH:mm、yyyy-MM-dd HH:mm:ss 文本转成 Date（见 Datetimes.parse）；
 * allowEmpty 时空串绑定为 null。
 */
public class DateBinder extends PropertyEditorSupport {

	private final boolean allowEmpty;

	public DateBinder(boolean allowEmpty) {
		this.allowEmpty = allowEmpty;
	}

	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		if (text == null || text.trim().length() == 0) {
			if (!allowEmpty) {
				throw new IllegalArgumentException("Date is empty");
			}
			setValue(null);
			return;
		}
		Date date = Datetimes.parse(text);
		if (date == null) {
			throw new IllegalArgumentException("Could not parse date: " + text);
		}
		setValue(date);
	}

	@Override
	public String getAsText() {
		Date value = (Date) getValue();
		return value == null ? "" : Datetimes.formatDatetime(value);
	}
}
