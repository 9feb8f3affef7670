/*
 * Computes report formula columns and condition expressions by running them as Groovy scripts. For
 * each row, eval(FormulaField, Map) binds the field's referenced columns, with nulls defaulted by
 * value type. It then rewrites date-function calls in the formula text into literal values using
 * the row and getSystemDate, runs the result inside a GroovyMaths category block, and converts the
 * result to a String or BigDecimal. evalCondition instead prefixes a static import of
 * ConditionFunctions and expects a Boolean. Both paths go through doEval, which shares one static
 * cache of compiled scripts keyed by the full script text. Failures are logged and turned into
 * null or false instead of being thrown.
 */
package com.rentedex.ctp.report.engine.util.formula;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.bean.FormulaField;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.json.JSONUtil;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.groovy.control.MultipleCompilationErrorsException;

public class FormulaUtil {

	private static final Log LOG = LogFactory.getLog(FormulaUtil.class);

	/**
	 * One engine serves every call; doEval casts it to Compilable, so the engine found under the
	 * name groovy has to support compilation.
	 */
	private static ScriptEngine groovyEngine = new ScriptEngineManager().getEngineByName("groovy");

	// 公式缓存
	private static volatile Map<String, CompiledScript> cache = new ConcurrentHashMap<String, CompiledScript>();

	/**
	 * Fields form the outer loop, so every row gets a formula's value under its key before the
	 * next formula runs; a later formula that references an earlier formula's key therefore sees
	 * the computed value. Rows are changed in place.
	 */
	public static void eval(List<FormulaField> formulaFields, Collection<Map<String, Object>> list) {
		if (CollectionUtils.isEmpty(formulaFields)) return;
		for(FormulaField formulaField : formulaFields){
			for(Map<String, Object> map : list){
				map.put(formulaField.key(), eval(formulaField, map));
			}
		}
	}

	/**
	 * Wraps the single row in a list so the same loop applies; the given map itself receives the
	 * results.
	 */
	public static void eval(List<FormulaField> formulaFields, Map<String, Object> map) {
		List<Map<String, Object>> list = Lists.newArrayList();
		list.add(map);
		eval(formulaFields, list);
	}

	/**
	 * A missing value type counts as numberValue. Only the field's referenced columns become
	 * script variables, but prepareFormula reads the whole row, so date functions may name any
	 * column.
	 */
	public static Object eval(FormulaField formulaField, Map<String, Object> map) {
		String formula = null;
		String valueType = formulaField.getValueType();
		if (valueType == null) {
			valueType = ReportConstants.ValueType.numberValue.name();
		}
		Map<String, Object> nMap = Maps.newHashMap();
		if (CollectionUtils.isNotEmpty(formulaField.getRefFields())) {
			for (DisplayField displayField : formulaField.getRefFields()) {
				String key = displayField.key();
				// Nulls become 0 or "" by value type, so arithmetic in the script does not fail on
				// an empty cell.
				nMap.put(key, defaultIfNull(map.get(key), valueType));
			}
		}
		try {
			// The formula is rewritten per row because date functions are replaced by that row's
			// literal values.
			formula = prepareFormula(formulaField, map);
			Object val = eval(formula, nMap);
			// For stringValue the result is returned as its toString form with no numeric
			// conversion.
			if (ReportConstants.ValueType.stringValue.name().equals(valueType)) {
				val = val.toString();
				return val;
			}
			if (ReportConstants.ValueType.numberValue.name().equals(valueType)) {
				// The result is parsed from its string form, so a Groovy 3 becomes BigDecimal 3.
				// An empty string, such as the '' left by an unresolved date function, cannot be
				// parsed; that exception is caught below and the method returns null.
				val = new BigDecimal(val.toString());
			}
			return val;
		} catch (MultipleCompilationErrorsException e) {
			LOG.error("公式列计算出错：" + e.getMessage());
			LOG.error("公式：" + formula);
			LOG.error("参数：" + JSONUtil.toJSONString(nMap));
		} catch (Exception e) {
			if(LOG.isDebugEnabled() || SystemEnvironment.isDev()) {
				LOG.error("formula：" + formula);
				LOG.error("params ：" + JSONUtil.toJSONString(nMap));
				LOG.error("公式列计算出错：" + e);
			} else {
				LOG.error("公式列计算出错：" + e.getMessage());
			}
		}
		// Reached only after a caught exception, so null marks a failed calculation.
		return null;
	}

	// 将公式中的日期函数替换为计算后的值
	private static String prepareFormula(FormulaField formulaField, Map<String, Object> map) {
		// Braces and brackets are turned into spaces and then all whitespace is removed, so
		// "{price} * [qty]" becomes "price*qty". weekday is renamed to weekdays so the branch
		// below matches it.
		String formula = formulaField.getFormula();
		formula = formula.replace("{", " ").replace("}", " ").replace("[", " ").
			replace("]", " ").replaceAll("\\s+", "").replace("weekday", "weekdays");
        // Matches a function name followed by a parenthesised, comma-separated argument list
        // without nested parentheses, for example differDate(startDate,date_systemDate).
        Pattern pattern = Pattern.compile("([a-zA-z]+\\(_*[a-zA-z0-9]+(\\,[a-zA-z0-9]+)*)\\)");
        Matcher matcher = pattern.matcher(formula);
        // The matcher scans the text as it was before any replacement, while formula is
        // reassigned. Each replace swaps every occurrence of the matched call text.
        while (matcher.find()) {
        	String fun = matcher.group();
        	// Names that match no branch below are left in the formula for Groovy to resolve.
        	String funName = fun.substring(0, fun.indexOf("("));
        	if("differDate".equals(funName)) {
	    		String[] funArr = fun.substring(fun.indexOf("(") + 1, fun.length() - 1).split("\\,");
	    		Long startDay = 0L;
	    		// An argument that is a row key is parsed as yyyy-MM-dd, and an empty value leaves
	    		// 0. Any other argument is looked up as a system date key; an unknown key gives
	    		// null and getTime throws, which eval turns into a null result.
	    		if(map.containsKey(funArr[0])) {
	    			String value = MapUtils.getString(map, funArr[0]);
	    			if(StringUtils.isNotEmpty(value)) {
	    				startDay = Datetimes.parse(value, "yyyy-MM-dd").getTime();
	    			}
	    		} else {
	    			startDay = getSystemDate(funArr[0]).getTime();
	    		}
	    		Long endDay = 0L;
	    		if(map.containsKey(funArr[1])) {
	    			String value = MapUtils.getString(map, funArr[1]);
	    			if(StringUtils.isNotEmpty(value)) {
	    				endDay = Datetimes.parse(value, "yyyy-MM-dd").getTime();
	    			}
	    		} else {
	    			endDay = getSystemDate(funArr[1]).getTime();
	    		}
	    		// Stays an empty Groovy string literal unless both dates resolved to positive
	    		// times.
	    		String days = "''";
	    		if(startDay > 0 && endDay > 0) {
	    			// Whole days of start minus end, truncated toward zero: 172800000 ms gives 2,
	    			// and 129600000 ms (1.5 days) gives 1.
	    			days = String.valueOf((startDay - endDay) / (1000 * 60 * 60 * 24));
	    		}
			    formula = formula.replace(fun, days);
        	} else if("differDateTime".equals(funName)) {
        		String[] funArr = fun.substring(fun.indexOf("(") + 1, fun.length() - 1).split("\\,");
        		String value = MapUtils.getString(map, funArr[0]);
        		Long startDay = 0L;
        		if(StringUtils.isNotEmpty(value)) {
        			startDay = Datetimes.parse(value, "yyyy-MM-dd HH:mm:ss").getTime();
        		}
        		value = MapUtils.getString(map, funArr[1]);
        		Long endDay = 0L;
        		if(StringUtils.isNotEmpty(value)) {
        			endDay = Datetimes.parse(value, "yyyy-MM-dd HH:mm:ss").getTime();
        		}
        		String minutes = "''";
        		if(startDay > 0 && endDay > 0) {
        			minutes = String.valueOf((startDay - endDay) / 1000 / 60);
        		}
            	formula = formula.replace(fun, minutes);
        	} else if("year".equals(funName)) {
        		String[] funArr = fun.substring(fun.indexOf("(") + 1, fun.length() - 1).split("\\,");
        		String year = "''";
	    		if(map.containsKey(funArr[0])) {
		    		String value = MapUtils.getString(map, funArr[0], "");
		    		if(StringUtils.isNotEmpty(value)) {
		    			year = String.valueOf(DateUtil.getYear(Datetimes.parse(value, "yyyy-MM-dd")));
		    		}
	    		} else {
	    			year = String.valueOf(DateUtil.getYear((getSystemDate(funArr[0]))));
	    		}
            	formula = formula.replace(fun, year);
        	} else if("month".equals(funName)) {
	    		String[] funArr = fun.substring(fun.indexOf("(") + 1, fun.length() - 1).split("\\,");
	    		String month = "''";
	    		if(map.containsKey(funArr[0])) {
		    		String value = MapUtils.getString(map, funArr[0], "");
		    		if(StringUtils.isNotEmpty(value)) {
		    			month = String.valueOf(DateUtil.getMonth(Datetimes.parse(value, "yyyy-MM-dd")));
		    		}
	    		} else {
	    			month = String.valueOf(DateUtil.getMonth(getSystemDate(funArr[0])));
	    		}
            	formula = formula.replace(fun, month);
        	} else if("day".equals(funName)) {
	    		String[] funArr = fun.substring(fun.indexOf("(") + 1, fun.length() - 1).split("\\,");
	    		String day = "''";
	    		if(map.containsKey(funArr[0])) {
		    		String value = MapUtils.getString(map, funArr[0], "");
		    		if(StringUtils.isNotEmpty(value)) {
		    			day = String.valueOf(DateUtil.getDay(Datetimes.parse(value, "yyyy-MM-dd")));
		    		}
	    		} else {
	    			day = String.valueOf(DateUtil.getDay(getSystemDate(funArr[0])));
	    		}
            	formula = formula.replace(fun, String.valueOf(day));
        	} else if("weekdays".equals(funName)) {
	    		String[] funArr = fun.substring(fun.indexOf("(") + 1, fun.length() - 1).split("\\,");
	    		String w = "''";
	    		Calendar cal = Calendar.getInstance();
	    		if(map.containsKey(funArr[0])) {
		    		String value = MapUtils.getString(map, funArr[0], "");
		    		if(StringUtils.isNotEmpty(value)) {
		    			cal.setTime(Datetimes.parse(value, "yyyy-MM-dd"));
		    			w = String.valueOf(cal.get(Calendar.DAY_OF_WEEK) - 1);
		    		}
	    		} else {
	    			cal.setTime(getSystemDate(funArr[0]));
	    			w = String.valueOf(cal.get(Calendar.DAY_OF_WEEK) - 1);
	    		}
            	formula = formula.replace(fun, w);
        	} else if("date".equals(funName)) {
	    		String[] funArr = fun.substring(fun.indexOf("(") + 1, fun.length() - 1).split("\\,");
	    		String formatDate = "''";
	    		if(map.containsKey(funArr[0])) {
		    		String value = MapUtils.getString(map, funArr[0], "");
		    		if(StringUtils.isNotEmpty(value)) {
		    			Date date = Datetimes.parse(value, "yyyy-MM-dd");
		    			formatDate = Datetimes.format(date, "yyyy-MM-dd");
		    		}
	    		} else {
	    			Date date = getSystemDate(funArr[0]);
	    			formatDate = Datetimes.format(date, "yyyy-MM-dd");
	    		}
            	formula = formula.replace(fun, "'" + formatDate + "'");
        	} else if("time".equals(funName)) {
	    		String[] funArr = fun.substring(fun.indexOf("(") + 1, fun.length() - 1).split("\\,");
	    		String formatDate = "''";
	    		if(map.containsKey(funArr[0])) {
		    		String value = MapUtils.getString(map, funArr[0], "");
		    		if(StringUtils.isNotEmpty(value)) {
		    			Date date = Datetimes.parse(value, "yyyy-MM-dd HH:mm:ss");
		    			formatDate = Datetimes.format(date, "yyyy-MM-dd HH:mm:ss");
		    		}
	    		} else {
	    			Date date = getSystemDate(funArr[0]);
	    			formatDate = Datetimes.format(date, "yyyy-MM-dd HH:mm:ss");
	    		}
            	formula = formula.replace(fun, "'" + formatDate + "'");
        	}
        }
		return formula;
	}

	/**
	 * Maps a fixed set of key names to a date relative to now; any other key returns null. The
	 * current-period keys start from DateUtil.currentDate(), while the previous and next keys
	 * shift a Calendar set to the current time.
	 */
	private static Date getSystemDate(String key) {
		Date date = null;
		if ("date_systemDate".equals(key) || "date_dateTime_systemDateTime".equals(key)) {
			date = DateUtil.currentDate();
		} else if("date_firstDay4ThisWeek".equals(key)) {
			date = Datetimes.getFirstDayInWeek(DateUtil.currentDate());
		} else if ("date_lastDay4ThisWeek".equals(key)) {
			date = Datetimes.getLastDayInWeek(DateUtil.currentDate());
		} else if ("date_firstDay4ThisMonth".equals(key)) {
			date = Datetimes.getFirstDayInMonth(DateUtil.currentDate());
		} else if ("date_lastDay4ThisMonth".equals(key)) {
			date = Datetimes.getLastDayInMonth(DateUtil.currentDate());
		} else if ("date_firstDay4ThisSeason".equals(key)) {
			date = Datetimes.getFirstDayInSeason(DateUtil.currentDate());
		} else if ("date_lastDay4ThisSeason".equals(key)) {
			date = Datetimes.getLastDayInSeason(DateUtil.currentDate());
		} else if ("date_firstDay4ThisYear".equals(key)) {
			date = Datetimes.getFirstDayInYear(DateUtil.currentDate());
		} else if ("date_lastDay4ThisYear".equals(key)) {
			date = Datetimes.getLastDayInYear(DateUtil.currentDate());
		} else if ("date_firstDay4PreviousWeek".equals(key)) {
			Calendar cal = Calendar.getInstance();
			// Adding -1 to WEEK_OF_MONTH moves back seven days, so the week helpers see a date in
			// the previous week.
			cal.add(Calendar.WEEK_OF_MONTH, -1);
			date = Datetimes.getFirstDayInWeek(cal.getTime());
		} else if ("date_lastDay44PreviousWeek".equals(key)) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.WEEK_OF_MONTH, -1);
			date = Datetimes.getLastDayInWeek(cal.getTime());
		} else if ("date_firstDay4PreviousMonth".equals(key)) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MONTH, -1);
			date = Datetimes.getFirstDayInMonth(cal.getTime());
		} else if ("date_lastDay4PreviousMonth".equals(key)) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MONTH, -1);
			date = Datetimes.getLastDayInMonth(cal.getTime());
		} else if ("date_firstDay4PreviousSeason".equals(key)) {
			Calendar cal = Calendar.getInstance();
			// month/3 is the current quarter index, so (q - 1) * 3 is the first month of the
			// previous quarter: May (4) gives 1 and then 0, which is January. In January through
			// March the result is -3, which the lenient Calendar rolls to October of the previous
			// year. Setting the day to 1 keeps a day such as 31 from spilling into the next month.
			cal.set(Calendar.MONTH, (cal.get(Calendar.MONTH) / 3 - 1) * 3);
			cal.set(Calendar.DATE, 1);
			date = Datetimes.getFirstDayInSeason(cal.getTime());
		} else if ("date_lastDay4PreviousSeason".equals(key)) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.MONTH, (cal.get(Calendar.MONTH) / 3 - 1) * 3);
			cal.set(Calendar.DATE, 1);
			date = Datetimes.getLastDayInSeason(cal.getTime());
		} else if ("date_firstDay4PreviousYear".equals(key)) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.YEAR, -1);
			date = Datetimes.getFirstDayInYear(cal.getTime());
		} else if ("date_lastDay4PreviousYear".equals(key)) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.YEAR, -1);
			date = Datetimes.getLastDayInYear(cal.getTime());
		} else if ("date_firstDay4NextWeek".equals(key)) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.WEEK_OF_MONTH, 1);
			date = Datetimes.getFirstDayInWeek(cal.getTime());
		} else if ("date_lastDay4NextWeek".equals(key)) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.WEEK_OF_MONTH, 1);
			date = Datetimes.getLastDayInWeek(cal.getTime());
		} else if ("date_firstDay4NextMonth".equals(key)) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MONTH, 1);
			date = Datetimes.getFirstDayInMonth(cal.getTime());
		} else if ("date_lastDay4NextMonth".equals(key)) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MONTH, 1);
			date = Datetimes.getLastDayInMonth(cal.getTime());
		} else if ("date_firstDay4NextSeason".equals(key)) {
			Calendar cal = Calendar.getInstance();
			// (q + 1) * 3 is the first month of the next quarter. In October through December this
			// gives 12, which rolls to January of the next year.
			cal.set(Calendar.MONTH, (cal.get(Calendar.MONTH) / 3 + 1) * 3);
			cal.set(Calendar.DATE, 1);
			date = Datetimes.getFirstDayInSeason(cal.getTime());
		} else if ("date_lastDay4NextSeason".equals(key)) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.MONTH, (cal.get(Calendar.MONTH) / 3 + 1) * 3);
			cal.set(Calendar.DATE, 1);
			date = Datetimes.getLastDayInSeason(cal.getTime());
		} else if ("date_firstDay4NextYear".equals(key)) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.YEAR, 1);
			date = Datetimes.getFirstDayInYear(cal.getTime());
		} else if ("date_lastDay4NextYear".equals(key)) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.YEAR, 1);
			date = Datetimes.getLastDayInYear(cal.getTime());
		}
		return date;
	}

	/**
	 * 报表高级检索中的条件计算；
	 *
	 * @param formula 报表高级检索条件
	 * @param params 检索条件中的参数值
	 * @return 条件是否成立，计算出错时返回 false
	 */
	public static boolean evalCondition(String formula, Map<String, Object> params) {
		// The development-mode dump is logged at info level, so it appears even when debug logging
		// is off.
		try {
			if(LOG.isDebugEnabled() || SystemEnvironment.isDev()) {
				LOG.info("=========================条件格式条件输出[开发模式]===========================");
				LOG.info("公式：" + formula);
				LOG.info("参数：" + JSONUtil.toJSONString(params));
				LOG.info("=========================条件格式 条件输出[开发模式]===========================");
			}
			// The import lets conditions call ConditionFunctions' static methods without
			// qualifying them. Because this prefix differs from the use block in eval, conditions
			// and formulas never share a cache entry.
			formula = "import static com.rentedex.ctp.report.engine.util.formula.ConditionFunctions.*;\r\n" + formula + "\r\n";
			// A non-Boolean result throws ClassCastException, and a null result throws when it is
			// unboxed; both are caught below and give false.
			return (Boolean) doEval(formula, params);
		} catch (MultipleCompilationErrorsException e) {
			LOG.error("公式：" + formula);
			LOG.error("参数：" + JSONUtil.toJSONString(params));
		} catch (Exception e) {
			if(LOG.isDebugEnabled() || SystemEnvironment.isDev()) {
				LOG.error("formula : " + formula);
				LOG.error("params  : " + JSONUtil.toJSONString(params));
				LOG.error("excute condition formula error ! ", e);
			} else {
				LOG.error(" excute condition formula error: " + e.getMessage());
			}
		}
		return false;
	}

	/**
	 * For numberValue, any String is replaced by 0, even "12.5", and a null becomes 0. For
	 * stringValue a null becomes "". Other types, and non-null non-String values, pass through
	 * unchanged.
	 */
	private static Object defaultIfNull(Object o, String valueType) {
		if (o == null) {
			if (ReportConstants.ValueType.numberValue.name().equals(valueType)) {
				return 0;
			}
			if (ReportConstants.ValueType.stringValue.name().equals(valueType)) {
				return "";
			}
		}
		if (ReportConstants.ValueType.numberValue.name().equals(valueType) && o instanceof String) {
			LOG.debug("避免宕机，丢弃了错误数据：" + o);
			return 0;
		}
		return o;
	}

	private static Object eval(String formula, Map<String, Object> params) throws ScriptException {
		// Runs the formula inside a Groovy use block, so methods from the GroovyMaths category
		// apply within it; "price*qty" becomes "use (…GroovyMaths){price*qty}".
		formula = "use (" + GroovyMaths.class.getName() + "){" + formula + "}";
		return doEval(formula, params);
	}

	/**
	 * The cache is checked without locking, then checked again under the lock, so concurrent
	 * callers compile a given text only once. The key is the exact text, so each distinct set of
	 * substituted date values gets its own entry.
	 */
	private static Object doEval(String formula, Map<String, Object> params) throws ScriptException {
		CompiledScript cs = cache.get(formula);
		if (cs == null) {
			synchronized (cache) {
				cs = cache.get(formula);
				if (cs == null) {
					Compilable compEngine = (Compilable) groovyEngine;
					cs = compEngine.compile(formula);
					cache.put(formula, cs);
				}
			}
		}
		// The compiled script is shared, while the bindings are built fresh on every call, backed
		// by the given params map.
		return cs.eval(new SimpleBindings(params));
	}

}
