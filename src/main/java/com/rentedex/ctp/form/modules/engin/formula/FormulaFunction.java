package com.rentedex.ctp.form.modules.engin.formula;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;

/**
 * 表单公式用到的计算：FormulaUtil 的公式脚本静态导入本类，函数名即公式函数的 getFunctionName4Groove。
 * 重复表字段在公式数据中是各行值的列表；带条件的函数（sumif 等）的参数是 FormulaFunctionUitl.procFormulaStr4Groovy4IfFunction
 * 加了引号的字段名与条件，条件逐行以该行的值计算。
 * 本类没有的函数（differDateTime、calcDate 等日期加减、按工作日计算、toUpper 等大写、preRow、selfFunction、
 * like、inner、len、extend）脚本找不到，ScriptEvaluator 记下错误，公式得空值：其参数或结果的含义代码里看不出，或要用工作日历、自定义函数。
 */
public class FormulaFunction {

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/** FormulaUtil 计算时放公式数据的线程上下文 */
	private static final String CONTEXT_KEY = "FormulaFunction_contextKey1";

	private static final Pattern FIELD_NAME = Pattern.compile("field[0-9]{4}");

	private FormulaFunction() {
	}

	/** 两个日期相差的天数（end - start，不计时分秒） */
	public static double differDate(Date end, Date start) {
		return (dayStart(end) - dayStart(start)) / DAY_MILLIS;
	}

	private static long dayStart(Date date) {
		Calendar c = midnight(date);
		return c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
	}

	private static Calendar midnight(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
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

	/** sum：重复表字段各行之和 */
	public static BigDecimal sum(Object values) {
		return summarizeSum(values);
	}

	/** aver：重复表字段各行的平均值 */
	public static BigDecimal aver(Object values) {
		return summarizeAver(values);
	}

	/** max：重复表字段各行的最大值 */
	public static BigDecimal max(Object values) {
		return summarizeMax(values);
	}

	/** min：重复表字段各行的最小值 */
	public static BigDecimal min(Object values) {
		return summarizeMin(values);
	}

	/** sumif("子表字段", "条件")：条件成立的各行之和 */
	public static BigDecimal sumif(String field, String condition) throws BusinessException {
		return summarizeSum(valuesWhere(field, condition));
	}

	public static BigDecimal averif(String field, String condition) throws BusinessException {
		return summarizeAver(valuesWhere(field, condition));
	}

	public static BigDecimal maxif(String field, String condition) throws BusinessException {
		return summarizeMax(valuesWhere(field, condition));
	}

	public static BigDecimal minif(String field, String condition) throws BusinessException {
		return summarizeMin(valuesWhere(field, condition));
	}

	/** all("条件")：重复表每一行条件都成立 */
	public static boolean all(String condition) throws BusinessException {
		for (Map<String, Object> row : rows(condition)) {
			if (!isMatch(condition, row)) {
				return false;
			}
		}
		return true;
	}

	/** exist("条件")：重复表有一行条件成立 */
	public static boolean exist(String condition) throws BusinessException {
		for (Map<String, Object> row : rows(condition)) {
			if (isMatch(condition, row)) {
				return true;
			}
		}
		return false;
	}

	/** getSubValueByMax("field1", "field2")：field2 最大的那一行的 field1 */
	public static Object getSubValueByMax(String field, String byField) {
		return subValueBy(field, byField, 1);
	}

	/** getSubValueByMin("field1", "field2")：field2 最小的那一行的 field1 */
	public static Object getSubValueByMin(String field, String byField) {
		return subValueBy(field, byField, -1);
	}

	private static Object subValueBy(String field, String byField, int sign) {
		Object value = null;
		BigDecimal best = null;
		for (Map<String, Object> row : rows(byField)) {
			List<BigDecimal> by = numbers(row.get(byField.trim()));
			if (!by.isEmpty() && (best == null || by.get(0).compareTo(best) * sign > 0)) {
				best = by.get(0);
				value = row.get(field.trim());
			}
		}
		return value;
	}

	/** isNull('field0001')：字段 == null 的公式写法，空串与各行皆空的重复表字段也为空 */
	public static boolean isNull(String field) {
		Map<?, ?> dataMap = (Map<?, ?>) AppContext.getThreadContext(CONTEXT_KEY);
		Object value = dataMap == null ? null : dataMap.get(field);
		for (Object v : value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value)) {
			if (v != null && v.toString().trim().length() > 0) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotNull(String field) {
		return !isNull(field);
	}

	public static Integer year(Date date) {
		return datePart(date, Calendar.YEAR, 0);
	}

	public static Integer month(Date date) {
		return datePart(date, Calendar.MONTH, 1);
	}

	public static Integer day(Date date) {
		return datePart(date, Calendar.DAY_OF_MONTH, 0);
	}

	/** weekday：星期几，星期日为 0 */
	public static Integer weekday(Date date) {
		return datePart(date, Calendar.DAY_OF_WEEK, -1);
	}

	/** date：日期时间的日期部分 */
	public static Date date(Date date) {
		return date == null ? null : midnight(date).getTime();
	}

	/** earliest：重复表日期字段各行中最早的 */
	public static Date earliest(Object values) {
		List<Date> dates = dates(values);
		return dates.isEmpty() ? null : Collections.min(dates);
	}

	/** latest：重复表日期字段各行中最晚的 */
	public static Date latest(Object values) {
		List<Date> dates = dates(values);
		return dates.isEmpty() ? null : Collections.max(dates);
	}

	private static List<Date> dates(Object values) {
		List<Date> dates = new ArrayList<Date>();
		for (Object value : values instanceof Collection ? (Collection<?>) values : Collections.singletonList(values)) {
			if (value instanceof Date) {
				dates.add((Date) value);
			}
		}
		return dates;
	}

	/** getInt：数值四舍五入取整 */
	public static BigDecimal getInt(Number value) {
		return value == null ? null : new BigDecimal(value.toString()).setScale(0, RoundingMode.HALF_UP);
	}

	/** time：日期时间的时分（HH:mm），与其 SQL 形式相同 */
	public static String time(Date date) {
		return date == null ? null : new java.text.SimpleDateFormat("HH:mm").format(date);
	}

	/** getMod：a 除以 b 的余数 */
	public static BigDecimal getMod(Number a, Number b) {
		return a == null || b == null ? null : new BigDecimal(a.toString()).remainder(new BigDecimal(b.toString()));
	}

	private static Integer datePart(Date date, int part, int offset) {
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(part) + offset;
	}

	/** 条件成立的各行的 field 值 */
	private static List<Object> valuesWhere(String field, String condition) throws BusinessException {
		List<Object> values = new ArrayList<Object>();
		for (Map<String, Object> row : rows(field)) {
			if (isMatch(condition, row)) {
				values.add(row.get(field.trim()));
			}
		}
		return values;
	}

	private static boolean isMatch(String condition, Map<String, Object> row) throws BusinessException {
		Object dataMap = AppContext.getThreadContext(CONTEXT_KEY);
		try {
			return FormulaUtil.isMatch(condition, row, CONTEXT_KEY);
		} finally {
			AppContext.putThreadContext(CONTEXT_KEY, dataMap);
		}
	}

	/**
	 * 公式数据按重复表逐行展开：exp 中第一个重复表字段所在的表，其各字段换成该行的值。
	 */
	private static List<Map<String, Object>> rows(String exp) {
		@SuppressWarnings("unchecked")
		Map<String, Object> dataMap = (Map<String, Object>) AppContext.getThreadContext(CONTEXT_KEY);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		FormBean form = dataMap == null ? null : (FormBean) dataMap.get("formBean");
		FormFieldBean subField = null;
		Matcher m = FIELD_NAME.matcher(exp);
		while (form != null && subField == null && m.find()) {
			FormFieldBean field = form.getFieldBeanByName(m.group());
			subField = field != null && dataMap.get(field.getName()) instanceof List ? field : null;
		}
		if (subField == null) {
			return rows;
		}
		List<FormFieldBean> tableFields = form.getTableByTableName(subField.getOwnerTableName()).getFields();
		int size = ((List<?>) dataMap.get(subField.getName())).size();
		for (int i = 0; i < size; i++) {
			Map<String, Object> row = new HashMap<String, Object>(dataMap);
			for (FormFieldBean field : tableFields) {
				Object values = dataMap.get(field.getName());
				row.put(field.getName(), values instanceof List && ((List<?>) values).size() > i ? ((List<?>) values).get(i) : null);
			}
			rows.add(row);
		}
		return rows;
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
