/*
 * Registry and helper toolkit for the form formula engine. `init()` lazily collects every
 * `FormFormulaBaseFunction` bean from `AppContext` into static maps and lists; the lookup methods
 * then filter and sort those functions by component, condition or formula type, and join their ids
 * into regex alternations ordered longest first. Validators resolve formula tokens such as
 * `{field}`, `{table.field}` or `[f.field]` into `FormFieldBean` objects through
 * `getFormFieldBeanFromFormula`, then check the field's type, table, ids, dates or roles, throwing
 * `BusinessException` when asked to. SQL helpers build date-part and null-fallback expressions for
 * the dialect reported by the `ReportDBUtils` runtime checks (SQL Server, Oracle/DM, MySQL).
 */
package com.rentedex.cap4.form.modules.engin.formula;

import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.cap4.form.bean.FormFieldComEnum;
import com.rentedex.cap4.form.bean.FormTableBean;
import com.rentedex.cap4.form.bean.FormulaValidateResultBean;
import com.rentedex.cap4.form.modules.engin.formula.validate.FormulaValidate;
import com.rentedex.cap4.form.modules.importandexport.BusinessEnums;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.MemberRole;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.utils.ReportDBUtils;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.taglibs.standard.functions.Functions;

public class FormulaFunctionUitl {
	
	private static final Log			LOGGER										= CtpLogFactory.getLog(FormulaFunctionUitl.class);
		
	public static String				DEFAULT_DATE								= "1970-01-01";
	public static String				DEFAULT_DATE_TIME							= "1970-01-01 00:00:00";
	
	/**
	 * Dialect-specific SQL literals for the fallback date. `getFieldSqlForNull` inserts them with
	 * their padding spaces, while the type-5 branch of `getYearMonthDay` trims them first.
	 */
	private static String				ORACLE_DEFAULT_DATE							= " to_date('1970-01-01','YYYY-MM-DD') ";
	private static String				MYSQL_DEFAULT_DATE							= " date_format('1970-01-01','%Y-%m-%d') ";
	private static String				SQLSERVER_DEFAULT_DATE						= " convert(varchar(10),'1970-01-01',120) ";
	
	/**
	 * Fallback time literals used, untrimmed, by the type-6 (hour:minute) branch of
	 * `getYearMonthDay` when the value is NULL.
	 */
	private static String				ORACLE_DEFAULT_TIME							= " '00:00' ";
	private static String				MYSQL_DEFAULT_TIME							= " date_format('1970-01-01 00:00','%H:%i') ";
	private static String				SQLSERVER_DEFAULT_TIME						= " convert(varchar(5),'00:00',108) ";
	
	/**
	 * Every registered function keyed by `getId()`, usable or not; it stays null until `init()`
	 * runs.
	 */
	private static Map<String, FormFormulaBaseFunction> formulaFunctionMap		= null;
	/**
	 * Only functions whose `canUse()` is true. `init()` also treats a null value here as "registry
	 * not built yet", so this field is the last guard against rebuilding.
	 */
	private static Map<String, FormFormulaBaseFunction> formulaFunctionMap4canUse = null;
	/**
	 * Usable functions that also report `canUseInCondition()`, in bean iteration order until a
	 * caller sorts a filtered copy.
	 */
	private static List<FormFormulaBaseFunction> formulaFunctionList4InCondition = null;
	private static List<FormFormulaBaseFunction> formulaFunctionList4InFormula	= null;
	/**
	 * All registered functions in bean iteration order. `getFunctionIdString4Reg` hands this
	 * shared list to `getFunctionIdsString4Reg`, which sorts it in place by id length.
	 */
	private static List<FormFormulaBaseFunction> formulaFunctionList			= null;
	
	/**
	 * Captures the argument text of a `to_date(...)` call whose argument contains no parentheses.
	 */
	private static Pattern toDatePattern                      					= Pattern.compile("to_date\\(([^()]*)\\)");
	/**
	 * Finds brace-wrapped tokens, which the validators treat as form field references.
	 */
	private static Pattern validatePattern                    					= Pattern.compile("(\\{[^\\}]*\\})");
	/**
	 * Finds square-bracket tokens, which `validateExpContainSysVar` checks as system variables.
	 */
	private static Pattern validatePattern1                   					= Pattern.compile("(\\[[^\\]]*\\])");
	private static Pattern findFieldPattern                   					= Pattern.compile("(\\{[^\\}]*\\})");
	/**
	 * Used with `matches()`, so the whole string must be one `all(...)` or `exist(...)` call whose
	 * arguments contain at most one level of nested parentheses.
	 */
	private static Pattern existPattern                       					= Pattern.compile("(all|exist)\\s*\\(([^()]*(\\([^()]*\\)[^()]*)*)\\)");
	/**
	 * Same shape as `existPattern` but for a whole-string `unique(...)` call.
	 */
	private static Pattern checkPattern                       					= Pattern.compile("(unique)\\s*\\(([^()]*(\\([^()]*\\)[^()]*)*)\\)");
	
	/**
	 * Strict yyyy-MM-dd shape: months 01,03,05,07,08,10,12 allow days up to 31, months 04,06,09,11
	 * up to 30, and February up to 29. Leap years are checked afterwards in `isValidDate`.
	 */
	private static final Pattern DatePattern                    				= Pattern.compile("^[0-9][0-9][0-9][0-9]-(([0][13578]|1[02])-([0-2][0-9]|3[01])|([0][469]|11)-([0-2][0-9]|30)|02-([0-2][0-9]))$");
	/**
	 * The date shape of `DatePattern` followed by a space and HH:mm, with hours 00 to 23 and
	 * minutes 00 to 59.
	 */
	private static final Pattern DateTimePattern                				= Pattern.compile("^[0-9][0-9][0-9][0-9]-(([0][13578]|1[02])-([0-2][0-9]|3[01])|([0][469]|11)-([0-2][0-9]|30)|02-([0-2][0-9])) ([0-1][0-9]|2[0-3]):[0-5][0-9]$");
	
	
	/**
	 * Matches either a brace token or a square-bracket token whose content contains no closing
	 * brace. `procArithmeticFunParam` uses it to find operands.
	 */
	private static String procArithmeticFieldPatter = "\\{[^}]*\\}|\\[[^}]*\\]";
	private static Pattern procArithmeticpattern = Pattern.compile(procArithmeticFieldPatter);
	
	/**
	 * Synchronized so that concurrent first callers build the registry only once. Every reader
	 * below calls this before touching the static collections.
	 */
	public static synchronized void init(){
		if (formulaFunctionMap4canUse == null) {
			LOGGER.info("初始化计算式函数");
			
			formulaFunctionMap = new HashMap<String, FormFormulaBaseFunction>();
			formulaFunctionMap4canUse = new HashMap<String, FormFormulaBaseFunction>();
			formulaFunctionList4InCondition = new ArrayList<FormFormulaBaseFunction>();
			formulaFunctionList4InFormula = new ArrayList<FormFormulaBaseFunction>();
			formulaFunctionList = new ArrayList<FormFormulaBaseFunction>();
			
			// Each bean's `getId()` becomes the map key. A later bean with an already-seen id
			// replaces the earlier map entry, while the plain list keeps both beans.
			Map<String, FormFormulaBaseFunction> beans = AppContext.getBeansOfType(FormFormulaBaseFunction.class);
			for (Map.Entry<String, FormFormulaBaseFunction> entity : beans.entrySet()) {
				FormFormulaBaseFunction value = entity.getValue();
				//存放所有function
				formulaFunctionMap.put(value.getId(), value);
				formulaFunctionList.add(value);
				//存放可用的function
				if(value.canUse()){
					formulaFunctionMap4canUse.put(value.getId(), value);
					//添加事务条件可用的function
					if(value.canUseInCondition()){
						formulaFunctionList4InCondition.add(value);
					}
					//添加规则中可用的function
					if(value.canUseInFormula()){
						formulaFunctionList4InFormula.add(value);
					}
				}
				
			}
		}
	}
	
	/**
	 * Returns any registered function, including one whose `canUse()` is false, or null when the
	 * id is unknown.
	 */
	public static FormFormulaBaseFunction getFunctionById(String functionId){
		FormFormulaBaseFunction function = null;
		init();
		function = formulaFunctionMap.get(functionId);
		return function;
	}
	
	/**
	 * Filters the usable functions by `canUseInComponentType`, then sorts the copy by `getSort()`
	 * ascending, so the `HashMap` iteration order never reaches the caller.
	 */
	public static List<FormFormulaBaseFunction> getFunctionByComponentType(String componentType){
		init();
		List<FormFormulaBaseFunction> list = new ArrayList<FormFormulaBaseFunction>();
		for (Map.Entry<String, FormFormulaBaseFunction> et : formulaFunctionMap4canUse.entrySet()) {
			FormFormulaBaseFunction value = et.getValue();
			if(value.canUseInComponentType(componentType)){
				list.add(value);
			}
		}
	    Collections.sort(list,BaseFunctionCompareBySort.getInstance());
		return list;
	}
	
	/**
	 * Filters the condition-usable subset with `canUserInCondition(conditionType)` and returns a
	 * new list sorted by sort key; the shared list is not reordered.
	 */
	public static List<FormFormulaBaseFunction> getFunctionByConditionType(String conditionType){
		init();
		List<FormFormulaBaseFunction> list = new ArrayList<FormFormulaBaseFunction>();
		for (FormFormulaBaseFunction et : formulaFunctionList4InCondition) {
			if(et.canUserInCondition(conditionType)){
				list.add(et);
			}
		}
	    Collections.sort(list,BaseFunctionCompareBySort.getInstance());
		return list;
	}
	
	/**
	 * Filters the formula-usable subset with the given type and returns a new list sorted by sort
	 * key.
	 */
	public static List<FormFormulaBaseFunction> getFunctionByFormulaType(String formulaType){
		init();
		List<FormFormulaBaseFunction> list = new ArrayList<FormFormulaBaseFunction>();
		for (FormFormulaBaseFunction et : formulaFunctionList4InFormula) {
			if(et.canUserInCondition(formulaType)){
				list.add(et);
			}
		}
	    Collections.sort(list,BaseFunctionCompareBySort.getInstance());
		return list;
	}
	
	
	/**
	 * Cached alternation for `getFunctionIdString4Reg`; a blank value means it has not been built
	 * yet.
	 */
	private static String sortNameString = "";
	/**
	 * 获取正则表达式中使用的函数ID列表,按ID长度从长到短
	 * @param needBracket
	 * @return
	 */
	public static String getFunctionIdString4Reg(boolean needBracket) {
		init();
		// Once built, the stored string is returned on every later call without rebuilding.
		if(Strings.isNotBlank(sortNameString)){
			return sortNameString;
		}
		sortNameString = getFunctionIdsString4Reg(formulaFunctionList, needBracket);
		return sortNameString;
	}
	
	/**
	 * Cached alternation of sub-field function ids; a blank value means it has not been built yet.
	 */
	private static String subFieldFunctionIds = "";
	public static String getSubFieldFunctionIdsString4Reg(boolean needBracket) {
		if(Strings.isNotBlank(subFieldFunctionIds)){
			return subFieldFunctionIds;
		}
		// `getSubFieldFunction(false)` returns an unsorted list, but `getFunctionIdsString4Reg`
		// sorts it longest id first before joining.
		subFieldFunctionIds = getFunctionIdsString4Reg(getSubFieldFunction(false), needBracket);
		return subFieldFunctionIds;
	}

	/**
	 * Selects `isSubFieldFunction()` entries from all registered functions, usable or not. The
	 * list is sorted longest id first only when `needSort` is true.
	 */
	public static List<FormFormulaBaseFunction> getSubFieldFunction(boolean needSort){
		init();
		List<FormFormulaBaseFunction> list = new ArrayList<FormFormulaBaseFunction>();
		for (FormFormulaBaseFunction formFormulaBaseFunction : formulaFunctionList) {
			if(formFormulaBaseFunction.isSubFieldFunction()){
				list.add(formFormulaBaseFunction);
			}
		}
		if(needSort){
			Collections.sort(list,BaseFunctionCompareById.getInstance());
		}
		return list;
	}
	
	/**
	 * Joins ids into one regex alternation. Sorting longest first matters because regex
	 * alternatives are tried left to right. For ids day and days, `(days|day)` consumes the whole
	 * word "days", whereas `(day|days)` would stop after "day". With brackets the result is
	 * `((days)|(day))`. The sort reorders the caller's list in place; if it fails, the error is
	 * logged and the list is joined in its current order.
	 */
	public static String getFunctionIdsString4Reg(List<FormFormulaBaseFunction> funcList, boolean needBracket) {
		LOGGER.info("计算式函数方法排序，排序前列表值个数："+ funcList.size());
		try {
			Collections.sort(funcList,BaseFunctionCompareById.getInstance());
		} catch (Exception e) {
			//排序异常时记录当时的函数个数
			LOGGER.error("计算式函数方法排序异常：异常时函数个数："+funcList.size(), e);
		}
		String sortNameString = "";
		for(FormFormulaBaseFunction function : funcList){
			if(needBracket){
				sortNameString += "(" + function.getId() + ")|";
			}else{
				sortNameString += function.getId() + "|";
			}
		}
		// An empty list yields an empty string that is returned unwrapped. Otherwise the trailing
		// `|` is dropped and the whole string is wrapped in one outer group.
		if(Strings.isNotBlank(sortNameString) && sortNameString.length() > 1){
			sortNameString = "(" + sortNameString.substring(0, sortNameString.length() - 1) + ")";
		}
		return sortNameString;
	}
	
	/**
	 * 根据函数类型获取函数对象列表 
	 * @param type 函数类型
	 * @return
	 */
	public static List<FormFormulaBaseFunction> getFormulaFunctionListByFunctionType(FormulaEnums.FunctionType type, boolean needBracket) {
        // Scans all registered functions, usable or not, keeping those matching
        // `isFunctionType(type)` in registry order.
        init();
        List<FormFormulaBaseFunction> funcList = new ArrayList<FormFormulaBaseFunction>();
        for (FormFormulaBaseFunction formFormulaBaseFunction : formulaFunctionList) {
            if (formFormulaBaseFunction.isFunctionType(type)) {
                funcList.add(formFormulaBaseFunction);
            }
        }
        return funcList;
    }
    

    /**
     * 根据函数类型获取函数对象列表 并返回函数ID正则表达式
     * @param type 函数类型
     * @return
     */
    public static String getFunctionIdsString4RegByFunctionType(FormulaEnums.FunctionType type, boolean needBracket) {
        // The returned alternation puts longer ids first, because `getFunctionIdsString4Reg` sorts
        // the filtered list.
        List<FormFormulaBaseFunction> funcList = getFormulaFunctionListByFunctionType(type, needBracket);
        return getFunctionIdsString4Reg(funcList, needBracket);
    }
    
	/**
     * 格式化:to_date转成各种数据库需要的格式
     * @param formula
     * @return
     */
    public static String replaceFormula2SQL4ToDate(String formula) {
		// Only formulas containing the `to_date` symbol key are rewritten.
		if (formula.indexOf(FormulaEnums.FunctionSymbol.to_date.getKey()) >= 0) {
			final Matcher matcher = toDatePattern.matcher(formula);
			StringBuffer sb = new StringBuffer();
			while (matcher.find()) {
				String group1 = matcher.group(1);
				// On Oracle/DM, a format mask is chosen by the length of the captured argument,
				// which includes its two quotes. A 16-character value plus quotes (18) gets the
				// minute mask, 19 plus quotes (21) gets the seconds mask, and anything else gets
				// the plain date mask. On other dialects the argument alone replaces the whole
				// call, so the `to_date` wrapper disappears.
				if (ReportDBUtils.isOracleRuntime() || ReportDBUtils.isDMSQLRuntime()) {
					String fmt = "'YYYY-MM-DD'";
					if (group1.length() == "yyyy-MM-dd HH:mm".length() + 2) {
						fmt = "'YYYY-MM-DD HH24:MI'";
					}
					if (group1.length() == "yyyy-MM-dd HH:mm:ss".length() + 2) {
						fmt = "'YYYY-MM-DD HH24:MI:SS'";
					}
					group1 = FormulaEnums.FunctionSymbol.to_date.getKey() + "(" + group1 + "," + fmt + ")";
				}
				// `appendReplacement` treats `$` and `\` in the replacement text as group
				// references and escapes.
				matcher.appendReplacement(sb, group1);
			}
			matcher.appendTail(sb);
			formula = sb.toString();
		}
		return formula;
	}
    
	/**
	 * Throws a localized error unless the expression contains at least one comma.
	 */
	public static void checkComma(String exp) throws BusinessException {
		if(exp.indexOf(",") == -1){
			throw new BusinessException(ResourceUtil.getString("form.formula.validate.not.have.comma"));
		}
	}
	
	/**
	 * Builds SQL taking the part named by `type` (for example YEAR) from `time`. Dialects not
	 * listed keep a bare `EXTRACT`. On SQL Server, MySQL and Oracle/DM a NULL result becomes 0. On
	 * Oracle/DM, a system data field key is uppercased; text containing TO_DATE, a form-qualified
	 * dotted name or "field" is used as is; anything else is treated as a literal and gets the
	 * DATE keyword, giving `EXTRACT(YEAR FROM DATE '...')`.
	 */
	public static String getYearMonthDay(String time, String type){
		String val = "";
		val = "EXTRACT("+type+" FROM "+ time +")";
		if (ReportDBUtils.isSQLServerRuntime()) {
			val = " isnull(DATEPART("+type+", "+ time +"),0) ";
		} else if (ReportDBUtils.isOracleRuntime() || ReportDBUtils.isDMSQLRuntime()) {
			if(FormulaEnums.SystemDataField.getEnumByKey(time) != null)
				val = " NVL(EXTRACT("+type+" FROM "+ time.toUpperCase() +"),0) ";
			else if(time.toUpperCase().contains("TO_DATE") || (time.contains("form") && time.contains(".")) || time.contains("field"))
				val = " NVL(EXTRACT("+type+" FROM "+ time +"),0) ";
			else
				val = " NVL(EXTRACT("+type+" FROM DATE "+ time +"),0) ";
		} else if (ReportDBUtils.isMySQLRuntime()) {
			val = " ifnull(EXTRACT("+type+" FROM "+ time +"),0) ";
		}
		return val;
	}
	
	
	/**
	 * Numeric-type overload: 1 year, 2 month, 3 day, 4 weekday, 5 date only, 6 hour:minute.
	 * `to_date` calls are rewritten first. A non-String `obj` or a type outside 1 to 6 returns an
	 * empty string.
	 */
	public static String getYearMonthDay(Object obj, int type) {
		String val = "";
		if(obj instanceof String){
			String time = (String)obj;
			time = replaceFormula2SQL4ToDate(time);
			if (type == 1) {// year
				val = "EXTRACT(year FROM " + time + ")";
				if (ReportDBUtils.isSQLServerRuntime()) {
					val = " isnull(DATEPART(year, " + time + "),0) ";
				} else if (ReportDBUtils.isOracleRuntime() || ReportDBUtils.isDMSQLRuntime()) {
					if(FormulaEnums.SystemDataField.getEnumByKey(time) != null)
						val = " NVL(EXTRACT(YEAR FROM " + time.toUpperCase() + "),0) ";
					else if(time.toUpperCase().contains("TO_DATE") || (time.contains("form") && time.contains(".")) || time.toLowerCase().contains("field"))
						val = " NVL(EXTRACT(YEAR FROM " + time + "),0) ";
					else if (time.contains(".")) {
						// Takes the segment between the first and second dot; for `t.col` this is
						// `col`.
						String tempTime = time.split("\\.")[1];
						if (FormulaEnums.SystemDataField.getEnumByKey(tempTime) != null) {
							val = " NVL(EXTRACT(YEAR FROM " + time + "),0) ";
						}
					}else
						val = " NVL(EXTRACT(YEAR FROM DATE " + time + "),0) ";
				} else if (ReportDBUtils.isMySQLRuntime()) {
					val = " ifnull(EXTRACT(year FROM " + time + "),0) ";
				}
			} else if (type == 2) {// month
				val = "EXTRACT(month FROM " + time + ")";
				if (ReportDBUtils.isSQLServerRuntime()) {
					val = "isnull(DATEPART(month, " + time + "),0)";
				} else if (ReportDBUtils.isOracleRuntime() || ReportDBUtils.isDMSQLRuntime()) {
					if(FormulaEnums.SystemDataField.getEnumByKey(time) != null)
						val = " NVL(EXTRACT(MONTH FROM " + time.toUpperCase() + "),0) ";
					else if(time.toUpperCase().contains("TO_DATE") || (time.contains("form") && time.contains(".")) || time.toLowerCase().contains("field"))
						val = " NVL(EXTRACT(MONTH FROM " + time + "),0) ";
					else if (time.contains(".")) {
						String tempTime = time.split("\\.")[1];
						if (FormulaEnums.SystemDataField.getEnumByKey(tempTime) != null) {
							val = " NVL(EXTRACT(MONTH FROM " + time + "),0) ";
						}
					}else
						val = " NVL(EXTRACT(MONTH FROM DATE " + time + "),0) ";
				} else if (ReportDBUtils.isMySQLRuntime()) {
					val = " ifnull(EXTRACT(month FROM " + time + "),0) ";
				}
			} else if (type == 3) {// day
				val = "EXTRACT(day FROM " + time + ")";
				if (ReportDBUtils.isSQLServerRuntime()) {
					val = " isnull(DATEPART(day, " + time + "),0) ";
				} else if (ReportDBUtils.isOracleRuntime() || ReportDBUtils.isDMSQLRuntime()) {
					if(FormulaEnums.SystemDataField.getEnumByKey(time) != null)
						val = " NVL(EXTRACT(DAY FROM " + time.toUpperCase() + "),0) ";
					else if(time.toUpperCase().contains("TO_DATE") || (time.contains("form") && time.contains(".")) || time.toLowerCase().contains("field"))
						val = " NVL(EXTRACT(DAY FROM " + time + "),0) ";
					else if (time.contains(".")) {
						String tempTime = time.split("\\.")[1];
						if (FormulaEnums.SystemDataField.getEnumByKey(tempTime) != null) {
							val = " NVL(EXTRACT(DAY FROM " + time + "),0) ";
						}
					}else
						val = " NVL(EXTRACT(DAY FROM DATE " + time + "),0) ";
				} else if (ReportDBUtils.isMySQLRuntime()) {
					val = " ifnull(EXTRACT(day FROM " + time + "),0) ";
				}
			} else if (type == 4) {// week
				if (ReportDBUtils.isOracleRuntime() || ReportDBUtils.isDMSQLRuntime()) {
					val = " NVL(to_char(" + time + ",'D')-1,0)";
				} else if (ReportDBUtils.isMySQLRuntime()) {
					val = " ifnull(DAYOFWEEK(" + time + ")-1,0) ";
				} else if (ReportDBUtils.isSQLServerRuntime()) {
					val = " isnull(DATEPART(weekday, " + time + ")-1,0) ";
				}
			} else if (type == 5) {// date(year month day)
				// Oracle/DM round-trip through `to_char` and back to drop the time part. NULL then
				// falls back to the trimmed default date literal of the dialect.
				if (ReportDBUtils.isOracleRuntime() || ReportDBUtils.isDMSQLRuntime()) {
					val = FormulaEnums.FunctionSymbol.to_date.getKey() + "(to_char(" + time + ",'YYYY-MM-DD'),'YYYY-MM-DD')";
					val = " NVL(" + val + "," + ORACLE_DEFAULT_DATE.trim() + ")";
				} else if (ReportDBUtils.isMySQLRuntime()) {
					val = "DATE_FORMAT(" + time + ",'%Y-%m-%d')";
					val = "ifnull(" + val + "," + MYSQL_DEFAULT_DATE.trim() + ")";
				} else if (ReportDBUtils.isSQLServerRuntime()) {
					val = "convert(varchar(10)," + time + ",120)";
					val = "isnull(" + val + "," + SQLSERVER_DEFAULT_DATE.trim() + ")";
				}
			} else if (type == 6) {// time(hour minute)
				// Formats hour and minute as HH:mm text; NULL falls back to the untrimmed default
				// time literal.
				if (ReportDBUtils.isOracleRuntime() || ReportDBUtils.isDMSQLRuntime() ) {
					val = "to_char(" + time + ",'hh24:mi')";
					val = "NVL(" + val + "," + ORACLE_DEFAULT_TIME + ")";
				} else if (ReportDBUtils.isMySQLRuntime()) {
					val = "DATE_FORMAT(" + time + ",'%H:%i')";
					val = "ifnull(" + val + "," + MYSQL_DEFAULT_TIME + ")";
				} else if (ReportDBUtils.isSQLServerRuntime()) {
					val = "convert(varchar(5)," + time + ",108)";
					val = "isnull(" + val + "," + SQLSERVER_DEFAULT_TIME + ")";
				}
			}
		}
		return val;
	}
	
	/**
	 * Accepts only a single-quoted literal whose inner text has no quote or backslash. `'abc'`
	 * passes, `'a'b'` fails, a lone quote fails, and `''` passes with an empty inner text.
	 */
	public static boolean isSimpleString(String str, boolean needException) throws BusinessException{
		String s = str.trim();
		if(Strings.isNotBlank(s) && !"'".equals(s) && s.startsWith("'") && s.endsWith("'")){
			s = s.substring(1, s.length()-1);
			if(!s.contains("'") && !s.contains("\\")){
				return true;
			}
		}
		if(needException){
			throw new BusinessException("值不能包含[' \" \\]！");
		}
		return false;
	}
	
	/**
	 * A blank string counts as a number. One pair of surrounding quotes is stripped before
	 * `FormulaUtil.isNumeric`, so `'12.5'` is tested as `12.5`.
	 */
	public static boolean isSimpleNumber(String str, boolean needException) throws BusinessException{
		String s = str.trim();
		if(Strings.isBlank(s)){
			return true;
		}
		if(s.startsWith("'") && s.endsWith("'")){
			s = s.substring(1, s.length()-1);
		}
		if(FormulaUtil.isNumeric(s)){
			return true;
		}else{
			if(needException){
				throw new BusinessException("不是有效数字："+s);
			}
		}
		return false;
	}
	
	public static boolean isFormField(String str, FormBean fb, FormBean ofb, boolean needException) throws BusinessException{
		FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, needException);
		return ffb != null;
	}
	
	
	/**
	 * Unlike `isFormField`, text not wrapped in braces always throws, whatever `needException`
	 * says.
	 */
	public static boolean isOnlyFormField(String str, FormBean fb, FormBean ofb, boolean needException) throws BusinessException{
		String s = str.trim();
		if(s.startsWith("{") && s.endsWith("}")){
			FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, needException);
			return ffb != null;
		}else{
			throw new BusinessException(ResourceUtil.getString("form.formula.validate.only.is.formfield"));
		}
	}
	
	public static boolean isSpecilFormFieldType(String fieldName, FormBean fb, FormBean ofb,boolean checkRelation,boolean checkOutwrite,boolean needException, FormFieldComEnum ...specilFormFieldType) throws BusinessException{
		FormFieldBean fieldBean = getFormFieldBeanFromFormula(fieldName, fb, ofb, needException);
		return isSpecilFormFieldType(fieldBean,fb, ofb,checkRelation, checkOutwrite,needException,specilFormFieldType);
	}
	
	/**
	 * An empty or null type list returns false; otherwise the result is whether the field's
	 * input-type enum is among the given types.
	 */
	public static boolean isSpecilFormFieldType(FormFieldBean fieldBean, FormBean fb, FormBean ofb,boolean checkRelation,boolean checkOutwrite,boolean needException, FormFieldComEnum ...specilFormFieldType) throws BusinessException{
		if(specilFormFieldType == null || specilFormFieldType.length == 0){
			return false;
		}else{
			List<FormFieldComEnum> list = Arrays.asList(specilFormFieldType);
			FormFieldComEnum inputType = fieldBean.getInputTypeEnum();
			if(list.contains(inputType)){
				return true;
			}else if(checkRelation){
				inputType = fieldBean.getInputTypeEnum();
				if(list.contains(inputType)){
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * 从公式字段文本中获取表单字段bean
	 * @param str  可以为【{displayname} {table.displayname} {table.field} {field} table.field】
	 * @param fb 
	 * @param needException
	 * @return
	 * @throws BusinessException 
	 */
	public static FormFieldBean getFormFieldBeanFromFormula(String str, FormBean fb, FormBean ofb, boolean needException) throws BusinessException {
		// Only brace-wrapped text, or bracket-wrapped text containing `f.`, is resolved; the
		// wrapper is removed and the inner text trimmed. For dotted text the part after the first
		// dot is the field name. Prefix `a` or `f.` searches `fb` by that name, then by the whole
		// text, then the master-table system fields. Prefix `b` searches `ofb` by name, or `fb` by
		// whole text when `ofb` is null, then the system fields. Any other prefix tries the whole
		// text, then the name, in `fb`. For `{a.Amount}`, `fieldName` is `Amount`.
		String s = str.trim();
		FormFieldBean ffb = null;
		if(Strings.isNotBlank(str) && ((s.startsWith("{") && s.endsWith("}")) || (s.contains("f.") && s.startsWith("[") && s.endsWith("]"))) ){
			s = s.substring(1, s.length()-1).trim();
			if(s.contains(FormulaEnums.FormulaExtendSymbol.dot.getKey())){
				String fieldName = s.substring(s.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) + 1);
				if(s.startsWith("a") || s.startsWith("f.")){
					//如果s是主表字段，即字段名称都是直接只有一个属性
					if(fb != null){
						ffb = fb.getFieldBeanByDisplay(fieldName);
						if(ffb ==null){
							ffb = fb.getFieldBeanByDisplay(s);
							if(ffb ==null){
								Enums.MasterTableField mtf = Enums.MasterTableField.getEnumByText(fieldName);
								if(mtf != null){
									ffb = mtf.getFormFieldBean();
								}
							}
						}
					}
				}else if(s.startsWith("b")){
					if(ofb != null){
						//如果s是子表字段，即字段名称都是直接只有一个属性
						ffb = ofb.getFieldBeanByDisplay(fieldName);
					}else{
						ffb = fb.getFieldBeanByDisplay(s);
					}
					//如果还没找到，则获取关连项字段名称从，主表字段中找
					if(ffb == null){
						Enums.MasterTableField mtf = Enums.MasterTableField.getEnumByText(fieldName);
						if(mtf != null){
							ffb = mtf.getFormFieldBean();
						}
					}
				}else{
					//如果s是关联枚举字段，所以把第一字段位当做单独的字段对待
					ffb = fb.getFieldBeanByDisplay(s);
					if(ffb == null){
						ffb = fb.getFieldBeanByDisplay(fieldName);
					}
				}
			}else{
				// Undotted text is looked up by display name in `fb`, then among the master-table
				// system fields; with no `fb` it stays unresolved.
				if(fb != null){
					ffb = fb.getFieldBeanByDisplay(s);
					if(ffb == null){
						Enums.MasterTableField mtf = Enums.MasterTableField.getEnumByText(s);
						if(mtf != null){
							ffb = mtf.getFormFieldBean();
						}
					}
				}
			}
		}
		// The error message quotes the unwrapped, trimmed text when the wrapper was recognised, or
		// the trimmed input otherwise.
		if(ffb == null && needException){
			throw new BusinessException("未知的表单字段名称："+s);
		}
		return ffb;
	}

	/**
	 * 判断所给公式中是否为子表字段
	 * @param str
	 * @param fb
	 * @param needException
	 * @return
	 * @throws BusinessException 
	 */
	public static boolean isSubField(String str, FormBean fb, FormBean ofb, boolean needException, String msg) throws BusinessException{
		// An unresolved field always throws here, even when `needException` is false. A main-table
		// field throws only with `needException`; otherwise the method returns false.
		FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, needException);
		if(ffb == null){
			throw new BusinessException("没有找到对应字段!");
		}
		if(ffb.isMasterField() && needException){
			if(Strings.isNotBlank(msg)){
				throw new BusinessException(msg);
			}else{
				throw new BusinessException(str+"不是子表字段！");
			}
		}else{
			return !ffb.isMasterField();
		}
	}
	
	/**
	 * True only for fields whose type key is DATETIME; the caller's `msg` replaces the default
	 * error text when it is not blank.
	 */
	public static boolean isDateTimeField(String str, FormBean fb, FormBean ofb, boolean needException, String msg) throws BusinessException{
		FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, needException);
		if (ffb != null && ffb.getFieldType().equals(Enums.FieldType.DATETIME.getKey())) {
			return true;
		} else {
			if(needException){
				if(Strings.isNotBlank(msg)){
					throw new BusinessException(msg);
				}else{
					throw new BusinessException(str+ "不是日期时间型字段！");
				}
			}else{
				return false;
			}
		}
		
	}
	
	/**
	 * True only for fields whose type key is TIMESTAMP; same exception rules as `isDateTimeField`.
	 */
	public static boolean isTimeStampField(String str, FormBean fb, FormBean ofb, boolean needException, String msg) throws BusinessException{
		FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, needException);
		if (ffb != null && ffb.getFieldType().equals(Enums.FieldType.TIMESTAMP.getKey())) {
			return true;
		} else {
			if(needException){
				if(Strings.isNotBlank(msg)){
					throw new BusinessException(msg);
				}else{
					throw new BusinessException(str+ "不是日期型字段！");
				}
			}else{
				return false;
			}
		}
		
	}
	
	public static boolean isDateTimeOrTimeStampField(String str, FormBean fb, FormBean ofb, boolean needException, String msg) throws BusinessException{
		// Both probes run with exceptions off, so only this method decides whether to throw.
		if(isTimeStampField(str, fb, ofb, false, msg)){
			return true;
		}
		if(isDateTimeField(str, fb, ofb, false, msg)){
			return true;
		}
		if(needException){
			if(Strings.isNotBlank(msg)){
				throw new BusinessException(msg);
			}else{
				throw new BusinessException(str+ "不是日期或者日期时间型字段！");
			}
		}else{
			return false;
		}
		
	}
	
	/**
	 * Every token must resolve, and an unresolved one throws regardless of `needException`. The
	 * first non-DECIMAL field throws, or returns false without checking the rest. An empty set
	 * returns true.
	 */
	public static boolean isNumberField(Set<String> paramSet, FormBean fb, FormBean ofb, boolean needException, String msg) throws BusinessException{
		boolean result = true;
		for (String str : paramSet) {
			FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, true);
			if(ffb.getFieldType().equals(Enums.FieldType.DECIMAL.getKey())){
				continue;
			}
			if(needException){
				if(Strings.isNotBlank(msg)){
					throw new BusinessException(msg);
				}else{
					throw new BusinessException(str+"不是数字型字段！");
				}
			}
			result = false;
			break;
		}
		return result;
	}
	
	public static boolean validate4DatePart(String exp, FormBean formBean, FormBean oFormBean, String msg) throws BusinessException{
		// The expression passes if it is a date or timestamp field, or a system variable in
		// brackets; otherwise `msg` is thrown.
		if(!isDateTimeOrTimeStampField(exp, formBean, oFormBean, false, null) && !isSysVarOrUserField(exp, false, formBean, false)){
			throw new BusinessException(msg);
		}
		return true;
	}
	
	/**
	 * `exp` is `field,condition` split at the first comma, and `msg` needs at least four entries.
	 * The field must be a sub-table field, or `validate4Field` is thrown. The condition must
	 * contain no system variable (`msg[3]`), and its fields must all be sub-table fields of one
	 * table (`msg[0]` to `msg[2]`). Only then is the condition handed to
	 * `FormulaValidate.validateCondition`.
	 */
	public static boolean validate4ifFunction(String exp, FormBean formBean, FormBean oFormBean, String validate4Field, String[] msg, String formulaType) throws BusinessException{
		String fieldName = exp.substring(0, exp.indexOf(","));
		if(isSubField(fieldName, formBean, oFormBean, true, validate4Field)){
			if(validateExpContainSysVar(exp, formBean, true)){
				throw new BusinessException(msg[3]);
			}
			validateExpHasDifferentSubTableField(exp.substring(exp.indexOf(",") + 1), formBean, oFormBean, true, true, msg);
			FormulaValidate.validateCondition(exp.substring(exp.indexOf(",") + 1), formBean, oFormBean, formulaType);
		}
		return true;
	}
	
	public static List<FormulaValidateResultBean> validateFormula4BizImport4ifFunction(String exp, FormBean formBean) throws BusinessException{
		// With no comma, `indexOf` gives -1 and the whole expression is validated as the
		// condition.
		String condition = exp.substring(exp.indexOf(",") + 1);
		return FormulaValidate.validateFormula4BizRedirect(condition, formBean);
	}
	
	/**
	 * Null is invalid and the empty string is valid. For February 29 the year must be a leap year:
	 * 2000 (divisible by 400) passes, 1900 (divisible by 100 but not 400) fails, and a non-century
	 * year must be divisible by 4.
	 */
	public static boolean isValidDate(String date){
		boolean result = true;
		if(date == null){
			result = false;
		}else if("".equals(date)){
			result = true;
		}else if(DatePattern.matcher(date).matches()){
			String[] elements = date.split("[-]");
			//2月29日时校验闰年
			if("02".equals(elements[1]) && "29".equals(elements[2])){
				int year = Integer.parseInt(elements[0]);
				if(year % 100 == 0 && year % 400 != 0){
					result = false;
				}
				if(year % 100 != 0 && year % 4 != 0){
					result = false;
				}
			}
		}else{
			result = false;
		}
		return result;
	}
	
	public static boolean isValidDateTime(String datetime){
		boolean result = true;
		if(datetime == null){
			result = false;
		}else if("".equals(datetime)){
			result = true;
		}else if(DateTimePattern.matcher(datetime).matches()){
			// The first ten characters are the date part, so the February leap-year rule also
			// applies to date-times.
			if(!isValidDate(datetime.substring(0, 10))){
				result = false;
			}
		}else{
			result = false;
		}
		return result;
	}
	

	public static boolean isOrgField(String str, FormBean fb, FormBean ofb, boolean needException, String msg) throws BusinessException{
		// An unresolved field always throws here; only a resolved non-org field respects
		// `needException`.
		FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, true);
		if(!ffb.isOrg()){
			if(needException){
				if(Strings.isNotBlank(msg)){
					throw new BusinessException(msg);
				}else{
					throw new BusinessException(str+"不是组织机构型字段！");
				}
			}else{
				return false;
			}
		}else{
			return true;
		}
	}
	
	//是否为单组织机构型字段
	public static boolean isSingleOrgField(String str, FormBean fb, FormBean ofb, boolean needException, String msg) throws BusinessException{
		FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, true);
		if(!ffb.isSingleOrg()){
			if(needException){
				if(Strings.isNotBlank(msg)){
					throw new BusinessException(msg);
				}else{
					throw new BusinessException(str+"不是单组织机构型字段！");
				}
			}else{
				return false;
			}
		}else{
			return true;
		}
	}

	//是否为多组织机构型字段
	public static boolean isMultOrgField(String str, FormBean fb, FormBean ofb, boolean needException, String msg) throws BusinessException{
		FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, true);
		if(!ffb.isMultiOrg()){
			if(needException){
				if(Strings.isNotBlank(msg)){
					throw new BusinessException(msg);
				}else{
					throw new BusinessException(str+"不是多组织机构型字段！");
				}
			}else{
				return false;
			}
		}else{
			return true;
		}
	}
	
	public static boolean isMemberField(String str, FormBean fb, FormBean ofb, boolean needException, String msg) throws BusinessException{
		FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, true);
		ffb.getInputType();
		// Compares the field's input-type enum against the member-picker type only.
		if(!FormFieldComEnum.getEnumByKey(ffb.getInputType()).equals(FormFieldComEnum.EXTEND_MEMBER)){
			if(needException){
				if(Strings.isNotBlank(msg)){
					throw new BusinessException(msg);
				}else{
					throw new BusinessException(str+"不是选择人员型字段！");
				}
			}else{
				return false;
			}
		}else{
			return true;
		}
	}

	/**
	 * Blank input throws `msg` only when `needException` is set. Surrounding quotes are stripped,
	 * and the role is looked up by name within the current account through the `orgManager` bean.
	 */
	public static boolean validateRoleValid(String str, boolean needException, String msg) throws BusinessException{
		if(Strings.isBlank(str) && needException){
			throw new BusinessException(msg);
		}
		if(str.startsWith("'") && str.endsWith("'")){
			str = str.substring(1, str.length()-1);
		}
		OrgManager manager = (OrgManager) AppContext.getBean("orgManager");
		V3xOrgRole role = manager.getRoleByName(str, AppContext.currentAccountId());
		if(role == null && needException){
			throw new BusinessException(msg);
		}
		return role != null;
	}
	
	/**
	 * Each property must be literally `true` or `false`; the first other value throws `msg` when
	 * `needException` is set.
	 */
	public static boolean isBooleanValue(boolean needException, String msg, String... properties) throws BusinessException {
		for (String one : properties) {
			if (!("true".equals(one) || "false".equals(one))) {
				if (needException) {
					throw new BusinessException(msg);
				}
			}
		}
		return true;
	}
	
	public static boolean validateString4Ids(String str) throws BusinessException {
		return validateString4Ids(str, true);
	}
	
	public static boolean validateString4Ids(String str, boolean needException) throws BusinessException {

		// Removes every `::name::` segment, then one pair of outer quotes, then requires each
		// comma part to parse as a long. A part containing `|1` is cut at its first `|`. For
		// example, `'12::x::,34|1'` becomes `12,34|1` and checks `12` and `34`. An empty string
		// fails because its single part cannot be parsed.
		String s = str.replaceAll("::[^:]*::", "");
		if (s.startsWith("'") && s.endsWith("'")) {
			s = s.substring(1, s.length() - 1);
		}
		if (s.contains("'")) {
			if (needException) {
				throw new BusinessException(str + "不是有效的id 串！");
			} else {
				return false;
			}
		}
		String[] ids = s.split(",");
		for (String string : ids) {
			try {
				if(string.contains("|1")){
					string = string.substring(0, string.indexOf("|"));
				}
				Long.parseLong(string);
			} catch (Exception e) {
				if (needException) {
					throw new BusinessException(str + "不是有效的id 串！", e);
				} else {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 获取表达式中的id和name的对象。字符串的格式如：888888::张三::，id与name使用分号分割，多个字段值使用逗号分割
	 * @param exp
	 * @return 返回的第一个为id,第二个为显示名称。暂时不考虑多个值的处理
	 */
	public static String[] splitIdAndName(String exp){
		// For `12::x::`, the id is `12`, removing the id text leaves `::x::`, cutting at the last
		// colon gives `::x:`, and stripping colons leaves `x`. One leading quote is removed from
		// the id. Text without `::` returns itself with an empty name.
		if(exp.contains("::")){
			String id = exp.substring(0, exp.indexOf("::"));
			String name = exp.replace(id, "");
			if(id.startsWith("'")){
				id = id.substring(1);
			}
			name = name.substring(0,name.lastIndexOf(":")).replace(":", "");
			return new String[]{id, name};
		}else{
			return new String[]{exp, ""};
		}
	}
	/**
	 * 从表达式中获取id或者名称。isName值为true则获取名称，false则获取id。字符串的格式如：888888::张三::，id与name使用分号分割，多个字段值使用逗号分割
	 * @param exp
	 * @param isName
	 * @return
	 */
	public static String getIdOrNameFromFormula(String exp, boolean isName){
		// A bracketed system variable name is returned without its brackets. Otherwise each comma
		// part is split with `splitIdAndName`, names pass through `Strings.toHTML`, and the parts
		// are rejoined with commas.
		if(exp.startsWith("[") && exp.endsWith("]")){
			String str = exp.substring(1, exp.length()-1);
			if(FormulaUtil.isSystemVarByText(str)){
				return str;
			}
		}
		String [] exps = exp.split(",");
		StringBuilder sb = new StringBuilder();
		for (String e : exps) {
			String[] temp = splitIdAndName(e);
			sb.append(isName ? Strings.toHTML(temp[1]):temp[0]).append(",");
		}
		if(sb.length() != 0){
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}
	
	/**
	 * 多组织机构验证组织机构是否匹配
	 * @param fb
	 * @param fieldName
	 * @param ids
	 * @return
	 * @throws BusinessException
	 */
	public static List<FormulaValidateResultBean> validateMultiOrgValueIsMatch4BizRedirect(FormBean fb, String fieldName, String ids) throws BusinessException {
		// The field is resolved in `fb` only, without exceptions. An unknown field, or one whose
		// input type has no redirect enum, yields an empty list.
		FormFieldBean fieldBean = getFormFieldBeanFromFormula(fieldName, fb, null, false);
		if(fieldBean != null){
			BusinessEnums.RedirectFieldComEnum en = BusinessEnums.RedirectFieldComEnum.getEnumByKey(fieldBean.getInputType());
			if(en == null){
				en = BusinessEnums.RedirectFieldComEnum.getEnumByKey(fieldBean.getInputType());
				if(en == null){
					en = BusinessEnums.RedirectFieldComEnum.getEnumByKey(fieldBean.getInputType());
				}
			}
			if(en != null){
				return validateMultiOrgValueIsMatch4BizRedirect(fb, fieldBean, en, ids);
			}
		}
		return new ArrayList<FormulaValidateResultBean>();
	}
	/**
	 * 逐个验证组织机构字段值是否需要重定向
	 * @param fb
	 * @param fieldBean
	 * @param en
	 * @param ids 逗号分隔的多个值
	 * @return 每个值的验证结果
	 * @throws BusinessException
	 */
	public static List<FormulaValidateResultBean> validateMultiOrgValueIsMatch4BizRedirect(FormBean fb, FormFieldBean fieldBean, BusinessEnums.RedirectFieldComEnum en, String ids) throws BusinessException {
		// Produces one result per comma-separated value, in input order, checked against the
		// entity class the enum supplies.
		List<FormulaValidateResultBean> list = new ArrayList<FormulaValidateResultBean>();
		String[] id = ids.split(",");
		for (String string : id) {
			list.add(validateOrgValueIsMatch4BizRedirect(fb, fieldBean, en.getExtendClass(), string));
		}
		return list;
	}
	
	/**
	 * Looks up entities with the value's old name in the current account. A match needs both the
	 * same name and the same id. A match from another account gets the account short name appended
	 * to its displayed old value, and the new value is written as `id::name::`. No entities, or no
	 * exact match, marks the value as needing redirection.
	 */
	public static FormulaValidateResultBean validateOrgValueIsMatch4BizRedirect(FormBean fb, FormFieldBean fieldBean, Class<? extends com.rentedex.ctp.organization.bo.V3xOrgEntity> v3xClass, String ids) throws BusinessException {
		FormulaValidateResultBean bean = new FormulaValidateResultBean(fieldBean, ids);
		String id = bean.getOldValueKey();
		String name = bean.getOldValueValue();
		OrgManager manager = (OrgManager) AppContext.getBean("orgManager");
		List<? extends V3xOrgEntity> entities = manager.getEntitiesByNameWithCache(v3xClass, name, AppContext.currentAccountId());
		if(!Strings.isEmpty(entities)){
			boolean hasFindEntity = false;
			for (V3xOrgEntity entity : entities) {
				if (entity.getName().equals(name) && id.equals(String.valueOf(entity.getId()))) {
					//目标不在本单位，名称后追加单位简称
					if(entity.getOrgAccountId() != AppContext.currentAccountId()){
						bean.setOldValueValue(entity.getName() + "(" + manager.getAccountById(entity.getOrgAccountId()).getShortName() + ")");
					}
					bean.setNewValue(entity.getId() + "::" + entity.getName() + "::");
					hasFindEntity = true;
					break;
				}
			}
			if(!hasFindEntity){
				bean.setNeedRedirect(true);
			}
			return bean;
		}else{
			bean.setNeedRedirect(true);
		}
		
		return bean;
	}
	
	
	/**
	 * 验证表达式中的子表字段是否都属于同一个子表
	 * @param str
	 * @param fb
	 */
	public static boolean validateExpHasDifferentSubTableField(String str, FormBean fb, FormBean ofb, boolean onlySubField, boolean needException, String[] msg) throws BusinessException {
		// Default messages are used when `msg` is null: index 0 for no sub-table field, 1 for
		// mixed sub-tables, 2 for a main-table field when `onlySubField` is set.
		String msg0 = msg==null ? "不存在子表字段！" : msg[0];
		String msg1 = msg==null ? "存在不是同一个子表的字段!" : msg[1];
		String msg2 = msg==null ? "不能存在非重复表字段!" : msg[2];
		Matcher m = validatePattern.matcher(str);
		boolean containFied = false;
		String subTableName = null;
		// Every brace token must resolve, or the call throws. The first sub-table field fixes the
		// table name, and a later sub-table field owned by another table throws `msg1`.
		while(m.find()){
			String group = m.group().trim();
			FormFieldBean ffb = getFormFieldBeanFromFormula(group, fb, ofb, true);
			if(ffb.isMasterField() && onlySubField){
				throw new BusinessException(msg2);
			}
			if(ffb.isSubField()){
				containFied = true;
			}
			if(Strings.isBlank(subTableName) && ffb.isSubField()){
			subTableName = ffb.getOwnerTableName();
			}else if(subTableName != null && !subTableName.equals(ffb.getOwnerTableName()) && ffb.isSubField()){
				throw new BusinessException(msg1);
			}
		}
		// With no sub-table field at all this throws, even when `onlySubField` is false and every
		// field was a main-table field.
		if(!containFied){
			throw new BusinessException(msg0);
		}
		return true;
	}
	
	
	/**
	 * 验证表达是中是否包含系统变量
	 * @param str
	 */
	public static boolean validateExpContainSysVar(String str, FormBean fb, boolean needException) throws BusinessException {
		// Returns true at the first bracket token that is a system variable, and never throws.
		Matcher m = validatePattern1.matcher(str);
		while(m.find()){
			String group = m.group().trim();
			boolean isSysVar = isSysVarOrUserField(group, false, fb, false);
			if(isSysVar){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Unresolved brace tokens are skipped silently; fields are returned in order of appearance,
	 * with duplicates kept.
	 */
	public static List<FormFieldBean> findFieldBeanFromExpression(String str, FormBean fb, FormBean ofb) throws BusinessException{
		Matcher m = findFieldPattern.matcher(str);
		List<FormFieldBean> list = new ArrayList<FormFieldBean>();
		while(m.find()){
			String group = m.group().trim();
			FormFieldBean ffb = getFormFieldBeanFromFormula(group, fb, ofb, false);
			if(ffb != null){
				list.add(ffb);
			}
		}
		return list;
	}
	
	
	/**
	 * 判断原始字符串是否是系统变量或者用户维度定义的字段.判断一个字段是系统变量的规则为：存在以[]包裹的一段字符串
	 * @param str
	 * @param needUserField
	 * @param fb 
	 * @param needException
	 * @return
	 * @throws BusinessException 
	 */
	public static boolean isSysVarOrUserField(String str, boolean needUserField, FormBean fb, boolean needException) throws BusinessException {
		// User-dimension fields are tried only when `needUserField` is true; otherwise the text
		// must be a known system variable.
		String s = str.trim();
		if(needUserField && isUserField(s, fb, needException)){
			return true;
		}else{
			return getFormulaVarFromFormula(s, fb, needException) != null;
		}
	}
	
	/**
	 * Brackets are optional. The unwrapped text must be a system variable name, and it maps to the
	 * enum by key or by display text.
	 */
	public static FormulaEnums.FormulaVar getFormulaVarFromFormula(String str, FormBean fb, boolean needException) throws BusinessException{
		String value = str.trim();
		if(value.startsWith("[") && value.endsWith("]")){
			value = value.substring(1, value.length()-1);
		}
		if(Strings.isNotBlank(value) && FormulaUtil.isSystemVarByText(value)){
			return FormulaEnums.FormulaVar.getEnumByKeyOrText(value);
		}else{
			if(needException){
				throw new BusinessException("未知的系统变量名称名称："+value);
			}
		}
		return null;
	}
	
	/**
	 * Orders functions by their `getSort()` values ascending; one shared instance is created
	 * lazily.
	 */
	static class BaseFunctionCompareBySort implements Comparator<FormFormulaBaseFunction>{

		@Override
		public int compare(FormFormulaBaseFunction o1, FormFormulaBaseFunction o2) {
			return o1.getSort().compareTo(o2.getSort());
		}
		
		private static BaseFunctionCompareBySort compare = null;
		
		private BaseFunctionCompareBySort(){
			
		}
		
		public static BaseFunctionCompareBySort getInstance(){
			if (compare == null) {
				compare = new BaseFunctionCompareBySort();
			}
			return compare;
		}
		
	}
	
	/**
	 * Orders longer ids first, so `datediff` (8 characters) precedes `date` (4). Ties keep their
	 * input order, because `Collections.sort` is stable.
	 */
	static class BaseFunctionCompareById implements Comparator<FormFormulaBaseFunction>{

		@Override
		public int compare(FormFormulaBaseFunction o1, FormFormulaBaseFunction o2) {
			Integer length1 = o1.getId().length();
			Integer length2 = o2.getId().length();
			return length2.compareTo(length1);
		}
		
		private static BaseFunctionCompareById compare = null;
		
		private BaseFunctionCompareById(){
			
		}
		
		public static BaseFunctionCompareById getInstance(){
			if (compare == null) {
				compare = new BaseFunctionCompareById();
			}
			return compare;
		}
		
	}
	
	/**
	 * 处理if表达式的参数，将字段和条件分别用双引号包裹
	 * @param formulaStr
	 * @return
	 */
	public static String procFormulaStr4Groovy4IfFunction(String formulaStr){
		// Splits at the first comma and wraps each side in double quotes, so `{a.x},{a.y}>1`
		// becomes `"{a.x}","{a.y}>1"`.
		String group2 = formulaStr.trim();
		int index = group2.indexOf(",");
		String field = group2.substring(0, index);
		String condition = group2.substring(index+1);
		//参数进行转双引号处理
		field = "\""+field+"\"";
		condition = "\""+condition+"\"";
		return field + "," + condition;
	}
	
	/**
	 * 处理公式，将公式转换为 "toUpper4Number(公式)" 格式
	 * @param formulaStr
	 * @return
	 */
	public static String change2ToUpper4Number(String formulaStr){
		// For `1+2` this returns the quoted text `"toUpper4Number(1+2)"`.
		StringBuilder sb = new StringBuilder();
		sb.append("\"toUpper4Number(");
		sb.append(formulaStr).append(")").append("\"");
		return sb.toString();
	}
	
	/**
	 * 判断all exist是否嵌套
	 * @param formulaStr
	 */
	public static void checkAllAndExsitNest(String formulaStr) throws BusinessException {
		// `matches()` requires the whole string to be a single `all` or `exist` call, so such a
		// call embedded in a larger expression does not trigger the error.
		Matcher matcher = existPattern.matcher(formulaStr);
		if (matcher.matches()) {
			throw new BusinessException(ResourceUtil.getString("form.formula.validate.allexsit.nest"));
		}
	}
	
	/**
	 * 判断参数是否为unique函数，是则抛异常
	 * @param formulaStr
	 * @throws BusinessException
	 */
	public static void checkExpIncludeUnique(String formulaStr, String function) throws BusinessException {
		Matcher matcher = checkPattern.matcher(formulaStr);
		if (matcher.matches()) {
			throw new BusinessException(ResourceUtil.getString("form.formula.validate.allexsit.unique.nest", function));
		}
	}
	
	/**
	 * Each distinct field token gets a random decimal test value, and a copy of the formula with
	 * every token replaced by 1 and spaces removed must contain only digits, `+ - * / ( )` and
	 * dots. Tokens are then renamed `field0`, `field1`, and so on, and evaluated by
	 * `FormulaUtil.doResult`. For `{a.x} * 2 + [f.y]`, the check text is `1*2+1`. A non-number
	 * result or an evaluation error throws; a null or numeric result returns the token set.
	 */
	public static Set<String> procArithmeticFunParam(String funName,String srcFormulaStr) throws BusinessException {
		Set<String> set = new HashSet<String>();
		String patternMatch = "^[\\d\\+\\-\\*\\/\\(\\)\\.]+$";
		if(Strings.isBlank(srcFormulaStr))
			throw new BusinessException(ResourceUtil.getString("form.formula.validate.not.null",funName));
		Matcher m = procArithmeticpattern.matcher(srcFormulaStr);
		StringBuffer sf=new StringBuffer();
		Map<String,Object> valueMap = new HashMap<String,Object>();
		while(m.find()){
			String field = m.group();
			if (!valueMap.containsKey(field)) {
				valueMap.put(field, FormulaUtil.getRandomValue(Enums.FieldType.DECIMAL.getKey()));
			}
			m.appendReplacement(sf, "1");
		}
		m.appendTail(sf);
		set = valueMap.keySet();
		String tempSf = sf.toString().replaceAll(" ", "");
		boolean matchResult = Pattern.matches(patternMatch, tempSf);
		if (!matchResult) {
			throw new BusinessException(ResourceUtil.getString("form.formula.validate.arithmetic",funName));
		}
		Object result = null;
		Map<String,Object> formulaMap = new HashMap<String,Object>();
		int index = 0;
		String formulaStr = srcFormulaStr;
		// `HashMap` order decides which token becomes `field0`. The replacement is plain text, so
		// every occurrence of a token is renamed.
		for (String key : valueMap.keySet()) {
			String newKey = "field"+index;
			formulaStr = formulaStr.replace(key, newKey);
			formulaMap.put(newKey, valueMap.get(key));
			index++;
		}
		try {
			result = FormulaUtil.doResult(formulaStr, formulaMap);
		} catch (Exception e) {
			throw new BusinessException(ResourceUtil.getString("form.formula.validate.arithmetic",funName));
		}
		if(result == null || result instanceof Number){
			return set;
		}else{
			throw new BusinessException(ResourceUtil.getString("form.formula.validate.arithmetic",funName));
		}
		
	}
	
	/**
	 * 为非主岗的角色
	 * @param memberId 人员ID
	 * @param unitId 登录的单位ID
	 * @param roleNameOrId 角色NAME或者ID
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isRole4NotMianPost(Long memberId, Long unitId, String roleNameOrId) throws BusinessException {
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		V3xOrgMember member = orgManager.getMemberById(memberId);
		if(member != null && member.isValid()){
		    OrgConstants.Role_NAME roleName = null;
		    try {
		        roleName = OrgConstants.Role_NAME.valueOf(roleNameOrId);
            } catch (Exception e) {
                //如果不是枚举Name不报错
                LOGGER.error(e.getMessage(),e);
            }
		    List<MemberRole> memberRoles = new ArrayList<MemberRole>();
			List<MemberRole> memberRoles0 = orgManager.getMemberRoles(memberId, unitId);
			for (MemberRole memberRole : memberRoles0) {
				V3xOrgRole role = memberRole.getRole();
                if((roleName == null && String.valueOf(role.getId()).equals(roleNameOrId) ) 
			          || (roleName != null && roleNameOrId.equals(role.getCode()) )){
					memberRoles.add(memberRole);
				}
			}
			if(Strings.isEmpty(memberRoles)){
				return false;
			}
			//管理员直接返回true
			if(member.getIsAdmin()){
				return true;
			}
			//获取该人员所在部门及其所有上级部门
			List<V3xOrgDepartment> memberDepts = orgManager.getAllParentDepartments(member.getOrgDepartmentId());
			Set<Long> memberDeptIds = new HashSet<Long>();
			for (V3xOrgDepartment d : memberDepts) {
				memberDeptIds.add(d.getId());
			}
			memberDeptIds.add(member.getOrgDepartmentId());
			List<MemberRole> afterRemove = new ArrayList<MemberRole>();
			//收集本单位内绑定类型为部门且不在该人员所在部门中的角色
			for (MemberRole memberRole : memberRoles) {
				if(Strings.equals(member.getOrgAccountId(), memberRole.getAccountId())){
					if(memberRole.getRole().getBond() == OrgConstants.ROLE_BOND.DEPARTMENT.ordinal()){
						if(!memberDeptIds.contains(memberRole.getDepartment().getId())){
							afterRemove.add(memberRole);
						}
					}
				}
			}
			if(Strings.isEmpty(afterRemove)){
				return false;
			}else{
				return true;
			}
		}else{
			return false;
		}
	}
	

	/**
	 * 判断原始字符串是否是用户维度定义的字段,不在了bean则认为是常量
	 * @param str
	 * @param fb 
	 * @param needException
	 * @return
	 * @throws BusinessException 
	 */
	public static boolean isUserField(String str, FormBean fb, boolean needException) throws BusinessException {
		// Requires a form and text containing `f.`. The display name is taken after the first dot,
		// so `[f.Owner]` is looked up as `Owner`. Anything unresolved counts as not a user field,
		// or throws when `needException` is set.
		String value = str.trim();
		if(value.startsWith("[") && value.endsWith("]")){
			value = value.substring(1, value.length()-1);
		}
		if(fb != null && Strings.isNotBlank(value) && value.contains("f.")){
			String fieldDisplay = value.substring(value.indexOf(".") + 1);
			FormFieldBean field = fb.getFieldBeanByDisplay(fieldDisplay);
			if (field != null) {
				return true;
			}
		}
		if(needException){
			throw new BusinessException("未知的系统变量名称名称："+value);
		}else{
			return false;
		}
	}
	
	/**
	 * Looks the name up in `formBean` first. For an unresolved name starting with `b`, each table
	 * of the related form yields a prefix of `b` plus the table name text after its first
	 * underscore, and that prefix plus one more character is cut off before the lookup. The first
	 * table that yields a field wins.
	 */
	public static FormFieldBean getFormFieldBean(String fieldName,FormBean relationFormBean,FormBean formBean){
		 FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName);
		 if(null == formFieldBean && fieldName.startsWith("b") && null != relationFormBean){
				Iterator i = relationFormBean.getTableList().iterator();
				while(i.hasNext()){
					FormTableBean table = (FormTableBean)i.next();
	                String tablePrefix = "b" + Functions.substringAfter(table.getTableName(), "_");
	                String realFieldName = fieldName.substring(tablePrefix.length() + 1);
	                formFieldBean = relationFormBean.getFieldBeanByName(realFieldName);
	                if(null != formFieldBean){
	                	break;
	                }
				}
			 }
		return formFieldBean;
	}
	
	/**
	 * Wraps column SQL with a dialect null fallback. Date and timestamp fields fall back to the
	 * default date literal, DECIMAL to 0, and everything else, including a null field bean, to an
	 * empty string, or a single space on Oracle/DM, where Oracle treats an empty string as NULL.
	 * Dialects not listed return the SQL unchanged.
	 */
	public static String getFieldSqlForNull(String sourceSql,FormFieldBean realformFieldBean){
		if(realformFieldBean != null && (realformFieldBean.getFieldType().equals(Enums.FieldType.TIMESTAMP.getKey()) || 
			  realformFieldBean.getFieldType().equals(Enums.FieldType.DATETIME.getKey())) ){
				if (ReportDBUtils.isSQLServerRuntime()) {
					sourceSql = " isnull("+ sourceSql +","+ SQLSERVER_DEFAULT_DATE +") ";
				} else if (ReportDBUtils.isOracleRuntime() || ReportDBUtils.isDMSQLRuntime()) {
					sourceSql = " NVL("+ sourceSql +","+ ORACLE_DEFAULT_DATE +") ";
				} else if (ReportDBUtils.isMySQLRuntime()) {
						sourceSql = " ifnull("+ sourceSql +","+ MYSQL_DEFAULT_DATE +") ";
				}
		}else if(realformFieldBean != null && realformFieldBean.getFieldType().equals(Enums.FieldType.DECIMAL.getKey()) ){
				if (ReportDBUtils.isSQLServerRuntime()) {
					sourceSql = " isnull("+sourceSql+",0) ";
				} else if (ReportDBUtils.isOracleRuntime() || ReportDBUtils.isDMSQLRuntime()) {
					sourceSql = " NVL("+sourceSql+",0) ";
				} else if (ReportDBUtils.isMySQLRuntime()) {
					sourceSql = " ifnull("+sourceSql+",0) ";
				}
		}else{
				if (ReportDBUtils.isSQLServerRuntime()) {
					sourceSql = " isnull("+sourceSql+",'') ";
				} else if (ReportDBUtils.isOracleRuntime() || ReportDBUtils.isDMSQLRuntime()) {
					sourceSql = " NVL("+sourceSql+",' ') ";
				} else if (ReportDBUtils.isMySQLRuntime()) {
					sourceSql = " ifnull("+sourceSql+",'') ";
				}
		}
		return sourceSql;
	}

}
