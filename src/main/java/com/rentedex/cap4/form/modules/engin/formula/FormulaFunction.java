package com.rentedex.cap4.form.modules.engin.formula;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表单字段显示格式用到的计算：中文大写日期、星期、数字格式，以及按天存放的时长
 * （×天×时×分、×天，工作日按 8 小时一天）的显示与反解析。
 */
public class FormulaFunction {

	private static final String[] DIGITS = {"〇", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

	private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	private static final int DAY_HOURS = 24;

	private static final int WORK_DAY_HOURS = 8;

	private static final Pattern DAY_HOUR_MINUTE = Pattern.compile("^\\s*(?:(-?\\d+(?:\\.\\d+)?)天)?\\s*(?:(\\d+(?:\\.\\d+)?)时)?\\s*(?:(\\d+(?:\\.\\d+)?)分)?\\s*$");

	private FormulaFunction() {
	}

	public static DecimalFormat getDecimalFormat(int digit, String intPattern) {
		return com.rentedex.ctp.form.modules.engin.formula.FormulaFunction.getDecimalFormat(digit, intPattern);
	}

	/** 年份逐位大写，如 2024 为 “二〇二四” */
	public static String numToUpper(int num) {
		StringBuilder sb = new StringBuilder();
		for (char c : String.valueOf(num).toCharArray()) {
			sb.append(Character.isDigit(c) ? DIGITS[c - '0'] : String.valueOf(c));
		}
		return sb.toString();
	}

	/** 月份大写，如 12 为 “十二” */
	public static String monthToUppder(int month) {
		return toChineseNumber(month);
	}

	/** 日大写，如 21 为 “二十一” */
	public static String dayToUppder(int day) {
		return toChineseNumber(day);
	}

	private static String toChineseNumber(int n) {
		if (n < 10) {
			return DIGITS[n];
		}
		int tens = n / 10;
		int ones = n % 10;
		return (tens > 1 ? DIGITS[tens] : "") + "十" + (ones > 0 ? DIGITS[ones] : "");
	}

	public static String getWeekDay(Calendar ca) {
		return WEEK_DAYS[ca.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 千分位格式，digit 位小数 */
	public static String getDigitNumFormatValue(String digit, String formatType, BigDecimal bd) {
		int intDigit = digit == null || digit.trim().length() == 0 ? 0 : Integer.parseInt(digit.trim());
		if ("##,###,###0".equalsIgnoreCase(formatType)) {
			return getDecimalFormat(intDigit, "#,##0").format(bd);
		}
		return getDecimalFormat(intDigit, "").format(bd);
	}

	public static String formatDayHourMinus(BigDecimal days) {
		return formatDayHourMinute(days, DAY_HOURS);
	}

	public static String formatWorkDayHourMinus(BigDecimal days) {
		return formatDayHourMinute(days, WORK_DAY_HOURS);
	}

	public static String formatDay(BigDecimal days, int digit) {
		return days.setScale(digit, RoundingMode.HALF_UP).toPlainString() + "天";
	}

	public static String formatWorkDay(BigDecimal days, int digit) {
		return formatDay(days, digit);
	}

	private static String formatDayHourMinute(BigDecimal days, int hoursPerDay) {
		long minutes = days.multiply(BigDecimal.valueOf(hoursPerDay * 60L)).setScale(0, RoundingMode.HALF_UP).longValue();
		String sign = minutes < 0 ? "-" : "";
		minutes = Math.abs(minutes);
		long perDay = hoursPerDay * 60L;
		return sign + (minutes / perDay) + "天" + (minutes % perDay / 60) + "时" + (minutes % 60) + "分";
	}

	/**
	 * 把 “×天×时×分” 或数字反解析为天数（digit 位小数）；type 为 "work" 时一天按工作日计。
	 * 不能解析时返回 "failure"。
	 */
	public static String convertFormatDayHourMinus(String value, int digit, String type) {
		int hoursPerDay = "work".equals(type) ? WORK_DAY_HOURS : DAY_HOURS;
		BigDecimal days;
		try {
			days = new BigDecimal(value.trim());
		} catch (NumberFormatException e) {
			Matcher m = DAY_HOUR_MINUTE.matcher(value);
			if (value.trim().length() == 0 || !m.matches()) {
				return "failure";
			}
			BigDecimal d = m.group(1) == null ? BigDecimal.ZERO : new BigDecimal(m.group(1));
			BigDecimal h = m.group(2) == null ? BigDecimal.ZERO : new BigDecimal(m.group(2));
			BigDecimal mi = m.group(3) == null ? BigDecimal.ZERO : new BigDecimal(m.group(3));
			BigDecimal fraction = h.multiply(BigDecimal.valueOf(60)).add(mi)
					.divide(BigDecimal.valueOf(hoursPerDay * 60L), digit + 6, RoundingMode.HALF_UP);
			days = d.signum() < 0 ? d.subtract(fraction) : d.add(fraction);
		}
		return days.setScale(digit, RoundingMode.HALF_UP).toPlainString();
	}

	/** 把 “×天” 或数字反解析为天数（digit 位小数）；不能解析时返回 "failure"。 */
	public static String convertFormatDayMinus(String value, int digit) {
		String v = value.trim();
		if (v.endsWith("天")) {
			v = v.substring(0, v.length() - 1).trim();
		}
		try {
			return new BigDecimal(v).setScale(digit, RoundingMode.HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return "failure";
		}
	}
}
