package com.rentedex.ctp.form.modules.engin.formula;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 表单公式用到的计算。
 */
public class FormulaFunction {

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private FormulaFunction() {
	}

	/** 两个日期相差的天数（end - start，不计时分秒） */
	public static double differDate(Date end, Date start) {
		return (dayStart(end) - dayStart(start)) / DAY_MILLIS;
	}

	private static long dayStart(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
	}

	/**
	 * 按小数位数格式化数字：digit 位小数；intPattern 为整数部分的格式（空时为 "0"）。
	 */
	public static DecimalFormat getDecimalFormat(int digit, String intPattern) {
		StringBuilder pattern = new StringBuilder(intPattern == null || intPattern.length() == 0 ? "0" : intPattern);
		if (digit > 0) {
			pattern.append('.');
			for (int i = 0; i < digit; i++) {
				pattern.append('0');
			}
		}
		return new DecimalFormat(pattern.toString());
	}
}
