package com.rentedex.ctp.form.modules.engin.formula;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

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

	/** 明细汇总（重复表间关系的回填）：关联的各行之和，空值不计 */
	public static BigDecimal summarizeSum(Object values) {
		BigDecimal sum = BigDecimal.ZERO;
		for (BigDecimal value : numbers(values)) {
			sum = sum.add(value);
		}
		return sum;
	}

	/** 关联的各行的平均值（保留10位小数），无值时为 0 */
	public static BigDecimal summarizeAver(Object values) {
		int count = numbers(values).size();
		return count == 0 ? BigDecimal.ZERO : summarizeSum(values).divide(new BigDecimal(count), 10, RoundingMode.HALF_EVEN);
	}

	/** 关联的各行的最大值，无值时为空 */
	public static BigDecimal summarizeMax(Object values) {
		List<BigDecimal> numbers = numbers(values);
		return numbers.isEmpty() ? null : Collections.max(numbers);
	}

	/** 关联的各行的最小值，无值时为空 */
	public static BigDecimal summarizeMin(Object values) {
		List<BigDecimal> numbers = numbers(values);
		return numbers.isEmpty() ? null : Collections.min(numbers);
	}

	/** 重复表字段在公式中是各行值的列表 */
	private static List<BigDecimal> numbers(Object values) {
		List<BigDecimal> numbers = new ArrayList<BigDecimal>();
		for (Object value : values instanceof Collection ? (Collection<?>) values : Collections.singletonList(values)) {
			if (value instanceof Number) {
				numbers.add(new BigDecimal(value.toString()));
			}
		}
		return numbers;
	}
}
