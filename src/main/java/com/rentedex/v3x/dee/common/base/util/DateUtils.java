package com.rentedex.v3x.dee.common.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期文本解析（报表参数、时间戳取日期用）。
 */
public class DateUtils {

	/** 按 format 解析 str；空串或格式不符时为 null */
	public static Date parseDate(String str, String format) {
		if (str == null || str.trim().length() == 0) {
			return null;
		}
		try {
			return new SimpleDateFormat(format).parse(str.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
