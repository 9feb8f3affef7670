/*
 * Static helpers for the form formula engine, in three groups. First, a registry of
 * FormFormulaBaseFunction beans taken from the application context, which can be filtered by
 * usability, component, condition, formula or function type, and can also be rendered as cached
 * regex alternations of function ids. Second, checks that classify formula operands (quoted
 * strings, numbers, {field} references, [system or user variables], org id lists, role names) and
 * raise BusinessException when asked to. Third, builders that emit database-specific SQL for date
 * parts and null fallbacks, chosen by whichever ReportDBUtils runtime is active. Every registry
 * accessor calls init() first, so callers need no setup order.
 */
package com.rentedex.ctp.form.modules.engin.formula;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormUserFieldBean;
import com.rentedex.ctp.form.bean.FormValidateResultBean;
import com.rentedex.ctp.form.bean.FormValidateResultBean.RedirectFieldComEnum;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.FormulaExtendSymbol;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.FormulaVar;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.FunctionSymbol;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.FunctionType;
import com.rentedex.ctp.form.modules.engin.formula.validate.FormulaValidate;
import com.rentedex.ctp.form.util.Enums.FieldType;
import com.rentedex.ctp.form.util.Enums.MasterTableField;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.OrgConstants.Role_NAME;
import com.rentedex.ctp.organization.bo.MemberRole;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.taglibs.standard.functions.Functions;

import www.seeyon.com.utils.StringUtil;

/**
 * 计算式公式函数工具类
 */
public class FormulaFunctionUitl {
	
	private static final Log LOGGER = CtpLogFactory
			.getLog(FormulaFunctionUitl.class);
	
	/**
	 * Epoch date used as the null fallback in generated SQL. The per-database fragments below
	 * concatenate it when the class loads, so they keep that value.
	 */
	public static String DEFAULT_DATE = "1970-01-01";
	public static String DEFAULT_DATE_TIME = DEFAULT_DATE + " 00:00:00";
	/**
	 * Each literal is padded with spaces so it can be concatenated into SQL as it stands. Type 5
	 * of getYearMonthDay trims them; getFieldSqlForNull inserts them with the padding.
	 */
	private static String ORACLE_DEFAULT_DATE = " to_date('" + DEFAULT_DATE
			+ "','YYYY-MM-DD') ";
	private static String MYSQL_DEFAULT_DATE = " date_format('" + DEFAULT_DATE
			+ "','%Y-%m-%d') ";
	private static String SQLSERVER_DEFAULT_DATE = " convert(varchar(10),'"
			+ DEFAULT_DATE + "',120) ";
	
	/**
	 * Midnight fallbacks in HH:mm form, used by type 6 of getYearMonthDay when the time expression
	 * is null.
	 */
	private static String ORACLE_DEFAULT_TIME = " '00:00' ";
	private static String MYSQL_DEFAULT_TIME = " date_format('" + DEFAULT_DATE
			+ " 00:00','%H:%i') ";
	private static String SQLSERVER_DEFAULT_TIME = " convert(varchar(5),'00:00',108) ";
	
	/**
	 * Registry state, null until init() runs. formulaFunctionMap keys every bean by id.
	 * formulaFunctionMap4canUse keeps only beans whose canUse() is true. The condition and formula
	 * lists are subsets of those usable beans. formulaFunctionList holds every bean, including
	 * unusable ones.
	 */
	private static Map<String, FormFormulaBaseFunction> formulaFunctionMap = null;
	private static Map<String, FormFormulaBaseFunction> formulaFunctionMap4canUse = null;
	private static List<FormFormulaBaseFunction> formulaFunctionList4InCondition = null;
	private static List<FormFormulaBaseFunction> formulaFunctionList4InFormula = null;
	private static List<FormFormulaBaseFunction> formulaFunctionList = null;
	/**
	 * Accepts yyyy-MM-dd with the day bounded per month group: months 01,03,05,07,08,10,12 up to
	 * 31, months 04,06,09,11 up to 30, and February up to 29. Leap years are left to isValidDate.
	 */
	private final static Pattern DatePattern = Pattern.compile("^[0-9][0-9][0-9][0-9]-(([0][13578]|1[02])-([0-2][0-9]|3[01])|([0][469]|11)-([0-2][0-9]|30)|02-([0-2][0-9]))$");
	/**
	 * Same date rule followed by one space and HH:mm, with hours 00 to 23; a seconds part makes
	 * the match fail.
	 */
	private final static Pattern DateTimePattern = Pattern.compile("^[0-9][0-9][0-9][0-9]-(([0][13578]|1[02])-([0-2][0-9]|3[01])|([0][469]|11)-([0-2][0-9]|30)|02-([0-2][0-9])) ([0-1][0-9]|2[0-3]):[0-5][0-9]$");
	
	/**
	 * Builds every registry structure exactly once. The null check and the fills run under the
	 * class lock, so a concurrent accessor waits in its own init() call until the loop finishes.
	 * canUseInCondition and canUseInFormula are consulted only for beans that pass canUse().
	 */
	public static synchronized void init() {
		if (formulaFunctionMap4canUse == null) {
			LOGGER.info("初始化计算式函数");
			formulaFunctionMap = new HashMap<String, FormFormulaBaseFunction>();
			formulaFunctionMap4canUse = new HashMap<String, FormFormulaBaseFunction>();
			formulaFunctionList4InCondition = new ArrayList<FormFormulaBaseFunction>();
			formulaFunctionList4InFormula = new ArrayList<FormFormulaBaseFunction>();
			formulaFunctionList = new ArrayList<FormFormulaBaseFunction>();
			// Requires the application context to be running before the first registry access.
			Map<String, FormFormulaBaseFunction> beans = AppContext.getBeansOfType(FormFormulaBaseFunction.class);
			for (Map.Entry<String, FormFormulaBaseFunction> entity : beans.entrySet()) {
				FormFormulaBaseFunction value = entity.getValue();
				// If two beans report the same id, the later one replaces the earlier in the maps,
				// but both stay in formulaFunctionList.
				formulaFunctionMap.put(value.getId(), value);
				formulaFunctionList.add(value);
				if(value.canUse()){
					formulaFunctionMap4canUse.put(value.getId(), value);
					if(value.canUseInCondition()){
						formulaFunctionList4InCondition.add(value);
					}
					if(value.canUseInFormula()){
						formulaFunctionList4InFormula.add(value);
					}
				}
			}
		} 
	}
	
	/**
	 * Looks in the full map, so it also returns beans whose canUse() is false; an unknown id
	 * yields null.
	 */
	public static FormFormulaBaseFunction getFunctionById(String functionId) {
		init();
		return formulaFunctionMap.get(functionId);
	}
	
	/**
	 * 获取计算式的所有函数列表
	 * @return
	 */
	public static List<FormFormulaBaseFunction> getFunctionByComponentType(String componentType) {
		// Scans only usable beans. The result is a fresh list sorted by getSort ascending, so
		// callers may change it without touching the registry.
		init();
		List<FormFormulaBaseFunction>list = new ArrayList<FormFormulaBaseFunction>();
		for (Map.Entry<String, FormFormulaBaseFunction> et : formulaFunctionMap4canUse.entrySet()) {
			FormFormulaBaseFunction value = et.getValue();
			if (value.canUseInComponentType(componentType)) {
				list.add(value);
			}
		}
		Collections.sort(list, BaseFunctionCompareBySort.getInstance());
		return list;
	}
	
	/**
	 * 获取所有类型的列表
	 * @return
	 */
	public static List<FormFormulaBaseFunction> getFunctionByConditionType(String conditionType) {
		init();
		List<FormFormulaBaseFunction>list = new ArrayList<FormFormulaBaseFunction>();
		// Filters the usable-in-condition list with canUserInCondition and returns a new list
		// sorted by getSort.
		for (FormFormulaBaseFunction et : formulaFunctionList4InCondition) {
			if ((et.canUserInCondition(conditionType))) {
				list.add(et);
			}
		}
		Collections.sort(list, BaseFunctionCompareBySort.getInstance());
		return list;
	}
	
	/**
	 * Applies the same canUserInCondition predicate, passing formulaType, to the usable-in-formula
	 * list, then sorts by getSort.
	 */
	public static List<FormFormulaBaseFunction> getFunctionByFormulaType(String formulaType) {
		init();
		List<FormFormulaBaseFunction>list = new ArrayList<FormFormulaBaseFunction>();
		for (FormFormulaBaseFunction et : formulaFunctionList4InFormula) {
			if ((et.canUserInCondition(formulaType))) {
				list.add(et);
			}
		}
		Collections.sort(list, BaseFunctionCompareBySort.getInstance());
		return list;
	}
	
	/**
	 * Cached id alternations for all functions. A blank value means the cache is not built yet, so
	 * an empty registry leads to a rebuild on every call.
	 */
	private static String sortNameString = "";
	private static String sortNameString4Bracket = "";
	/**
	 * 获取所有函数名称组成的字符串，用于计算式语法的正则表达式使用。
	 * @return
	 */
	public static synchronized String getFunctionIdString4Reg(boolean needBracket){
		// Returns the cached alternation, or builds it from formulaFunctionList. Building sorts
		// that shared list in place by id length, which changes its iteration order for every
		// later caller.
		init();
		String cached = needBracket ? sortNameString4Bracket : sortNameString;
		if(Strings.isNotBlank(cached)){
			return cached;
		}
		cached = getFunctionIdsString4Reg(formulaFunctionList, needBracket);
		if(needBracket){
			sortNameString4Bracket = cached;
		}else{
			sortNameString = cached;
		}
		return cached;
	}
	
	/**
	 * Same caching scheme as above, restricted to sub-field functions. These fields are read and
	 * written without the class lock.
	 */
	private static String subFieldFunctionIds = "";
	private static String subFieldFunctionIds4Bracket = "";
	public static String getSubFieldFunctionIdsString4Reg(boolean needBracket){
		String cached = needBracket ? subFieldFunctionIds4Bracket : subFieldFunctionIds;
		if(Strings.isNotBlank(cached)){
			return cached;
		}
		// getSubFieldFunction(false) returns a fresh list, so the in-place sort during building
		// does not reorder the registry.
		cached = getFunctionIdsString4Reg(getSubFieldFunction(false), needBracket);
		if(needBracket){
			subFieldFunctionIds4Bracket = cached;
		}else{
			subFieldFunctionIds = cached;
		}
		return cached;
	}
	
	/**
	 * Filters formulaFunctionList by isSubFieldFunction. With needSort set, the result is ordered
	 * longest id first through BaseFunctionCompareById.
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
			Collections.sort(list, BaseFunctionCompareById.getInstance());
		}
		return list;
	}
	
	/**
	 * Sorts funcList in place, longest id first, so that a longer id is tried before a shorter id
	 * that is its prefix inside a regex alternation. Example with ids "ab" and "abc": needBracket
	 * false gives "(abc|ab)"; needBracket true gives "((abc)|(ab))". An empty list gives "".
	 */
	public static String getFunctionIdsString4Reg(List<FormFormulaBaseFunction> funcList, boolean needBracket){
		LOGGER.info("计算式函数方法排序，排序前列表值个数："+funcList.size());
		try {
			// A failed sort is only logged; the string is then built in the list's current order.
			Collections.sort(funcList, BaseFunctionCompareById.getInstance());
		} catch (Exception e) {
			LOGGER.error("计算式函数方法排序异常：异常时函数个数："+funcList.size(), e);
		}
		String sortNameString = "";
		for (FormFormulaBaseFunction function : funcList) {
			if(needBracket){
				sortNameString += "("+function.getId()+")|";
			}else{
				sortNameString += ""+function.getId()+"|";
			}
		}
		// Drops the trailing "|" and wraps the whole alternation in one outer group.
		if(Strings.isNotBlank(sortNameString)&&sortNameString.length()>1){
			sortNameString = "("+sortNameString.substring(0, sortNameString.length()-1)+")";
		}
		return sortNameString;
	}
	
	/**
	 * 按函数类别获取特定类型函数方法列表
	 * @param type
	 * @return
	 */
	public static List<FormFormulaBaseFunction> getFormulaFunctionListByFunctionType(FunctionType type, boolean needBracket){
		// Collects every registered function, usable or not, whose isFunctionType matches type.
		init();
		List<FormFormulaBaseFunction> funcList = new ArrayList<FormFormulaBaseFunction>();
		for (FormFormulaBaseFunction formFormulaBaseFunction : formulaFunctionList) {
			if(formFormulaBaseFunction.isFunctionType(type)){
				funcList.add(formFormulaBaseFunction);
			}
		}
		return funcList;
	}
	
	/**
	 * 按函数类别获取特定类型函数方法列表的正则表达式字符串
	 * @param type
	 * @return
	 */
	public static String getFunctionIdsString4RegByFunctionType(FunctionType type, boolean needBracket){
		// Nothing is cached here, so each call re-filters and re-sorts.
		List<FormFormulaBaseFunction> funcList = getFormulaFunctionListByFunctionType(type, needBracket);
		return getFunctionIdsString4Reg(funcList, needBracket);
	}
	
	 /**
     * 对formula中包含to_date进行替换，转换数据库识别的语法
     * @param formula
     * @return
     */
    public static String replaceFormula2SQL4ToDate(String formula) {
        // Runs only when the formula contains the to_date key. Each to_date(arg) whose argument
        // has no parentheses is rewritten. On other databases the call is replaced by its bare
        // argument.
        if(formula.indexOf(FunctionSymbol.to_date.getKey())>=0){
	        Pattern pattern = Pattern.compile("to_date\\(([^()]*)\\)");

            Matcher matcher = pattern.matcher(formula);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                String group1 = matcher.group(1);
                if(ReportDBUtils.isOracleRuntime()||ReportDBUtils.isDMSQLRuntime()){
                    String fmt = "'YYYY-MM-DD'";
                   // The argument still includes its two single quotes. A quoted value of 18
                   // characters (16 plus 2) gets minute precision, one of 21 characters gets
                   // seconds, and any other length keeps the plain date format.
                   if(group1.length() == ("yyyy-MM-dd HH:mm".length()+2)){//2个单引号
                        fmt = "'YYYY-MM-DD HH24:MI'";
                    }
                    if(group1.length() == ("yyyy-MM-dd HH:mm:ss".length()+2)){//2个单引号
                        fmt = "'YYYY-MM-DD HH24:MI:SS'";
                    }
                    group1 = FunctionSymbol.to_date.getKey()+"("+group1+","+fmt+")";
                }
                // Appends the text before the match plus the rewritten call; appendTail below then
                // copies whatever follows the last match.
                matcher.appendReplacement(sb, group1);
            }
            matcher.appendTail(sb);
            formula = sb.toString();
        }
        return formula;
    }
    public static void checkComma(String exp)throws BusinessException{
		// Multi-argument function parameters must contain at least one comma separating the
		// arguments.
		if (exp.indexOf(",") == -1) {
			throw new BusinessException(ResourceUtil.getString("form.formula.validate.not.have.comma"));
		}
	}
	
	/**
	 * 获取年月日的SQL字符串
	 * @param time 时间表达式
	 * @param type year,month,day
	 * @return
	 */
	public static String getYearMonthDay(String time,String type){
		// Starts from the generic EXTRACT(type FROM time), which is kept for databases without a
		// branch here. Every branch substitutes 0 when the result is null.
		String val = "";
		val = "EXTRACT("+type+" FROM "+time+")";
		if(ReportDBUtils.isSQLServerRuntime()){//sql server
			val = " isnull(DATEPART("+type+", "+time+"),0) ";
		} else if(ReportDBUtils.isOracleRuntime()||ReportDBUtils.isDMSQLRuntime()){//ORACLE
			// Oracle/DM case selection: a system data field key is upper-cased; text that already
			// denotes a date value (contains TO_DATE, contains both "form" and ".", or contains
			// "field") is used as is; anything else is treated as a date literal and prefixed with
			// the DATE keyword.
			if(FormulaEnums.SystemDataField.getEnumByKey(time)!=null){
				val = " NVL(EXTRACT("+type+" FROM "+time.toUpperCase()+"),0) ";
			}else if(time.toUpperCase().contains("TO_DATE")
					|| (time.contains("form") && time.contains("."))
					|| time.contains("field")){
				val = " NVL(EXTRACT("+type+" FROM "+time+"),0) ";
			}else{
				val = " NVL(EXTRACT("+type+" FROM DATE "+time+"),0) ";
			}
		}else if(ReportDBUtils.isMySQLRuntime()){//mysql
			val = " ifnull(EXTRACT("+type+" FROM "+time+"),0) ";
		}
		return val;
	}
	
	/**
	 * 获取年月日等的SQL字符串
	 * @param obj 时间表达式
	 * @param type 1-year,2-month,3-day,4-week,5-format2Date,6-时间
	 * @return
	 */
	public static String getYearMonthDay(Object obj,int type){
		// Type codes: 1 year, 2 month, 3 day, 4 weekday, 5 date truncated to yyyy-MM-dd, 6 HH:mm
		// time. A non-String obj, an unknown code, or a database with no branch for types 4 to 6
		// yields "".
		String val = "";
		if(obj instanceof String){
			String time = ((String)obj);
			// Converts to_date calls first, so the Oracle/DM checks below see the rewritten
			// TO_DATE text and skip the DATE prefix.
			time = FormulaFunctionUitl.replaceFormula2SQL4ToDate(time);
			if(type==1){//year
				val = "EXTRACT(year FROM "+time+")";
				if(ReportDBUtils.isSQLServerRuntime()){//sql server
					val = " isnull(DATEPART(year, "+time+"),0) ";
				} else if(ReportDBUtils.isOracleRuntime()||ReportDBUtils.isDMSQLRuntime()){//ORACLE
					if(FormulaEnums.SystemDataField.getEnumByKey(time)!=null){//若为系统预制变量
						val = " NVL(EXTRACT(YEAR FROM "+time.toUpperCase()+"),0) ";
					}else if(time.toUpperCase().contains("TO_DATE")
							|| (time.contains("form") && time.contains("."))
							|| time.toLowerCase().contains("field")){//如果字符有转日期或者有表单主表字段，按日期处理，不需要再加DATE关键字
						val = " NVL(EXTRACT(YEAR FROM "+time+"),0) ";
					}else{
						val = " NVL(EXTRACT(YEAR FROM DATE "+time+"),0) ";
					}
				}else if(ReportDBUtils.isMySQLRuntime()){//mysql
					val = " ifnull(EXTRACT(year FROM "+time+"),0) ";
				}else if(ReportDBUtils.isPostgreSQLRuntime()){
					val = "EXTRACT(year FROM cast("+time+" as timestamp))";
				}
			}else if(type==2){//month
				val = "EXTRACT(month FROM "+time+")";
				if(ReportDBUtils.isSQLServerRuntime()){//sql server
					val = "isnull(DATEPART(month, "+time+"),0)";
				} else if(ReportDBUtils.isOracleRuntime()||ReportDBUtils.isDMSQLRuntime()){//ORACLE
					if(FormulaEnums.SystemDataField.getEnumByKey(time)!=null){//若为系统预制变量
						val = " NVL(EXTRACT(MONTH FROM "+time.toUpperCase()+"),0) ";
					}else if(time.toUpperCase().contains("TO_DATE")
							|| (time.contains("form") && time.contains("."))
							|| time.toLowerCase().contains("field")){//若为表字段
						val = " NVL(EXTRACT(MONTH FROM "+time+"),0) ";
					}else{
						val = " NVL(EXTRACT(MONTH FROM DATE "+time+"),0) ";
					}
				}else if(ReportDBUtils.isMySQLRuntime()){//mysql
					val = " ifnull(EXTRACT(month FROM "+time+"),0) ";
				}else if(ReportDBUtils.isPostgreSQLRuntime()){
					val = "EXTRACT(month FROM cast("+time+" as timestamp))";
				}
			}else if(type==3){//day
				val = "EXTRACT(day FROM "+time+")";
				if(ReportDBUtils.isSQLServerRuntime()){//sql server
					val = " isnull(DATEPART(day, "+time+"),0) ";
				} else if(ReportDBUtils.isOracleRuntime()||ReportDBUtils.isDMSQLRuntime()){//ORACLE
					if(FormulaEnums.SystemDataField.getEnumByKey(time)!=null){//若为系统预制变量
						val = " NVL(EXTRACT(DAY FROM "+time.toUpperCase()+"),0) ";
					}else if(time.toUpperCase().contains("TO_DATE")
							|| (time.contains("form") && time.contains("."))
							|| time.toLowerCase().contains("field")){//若为表字段
						val = " NVL(EXTRACT(DAY FROM "+time+"),0) ";
					}else{
						val = " NVL(EXTRACT(DAY FROM DATE "+time+"),0) ";
					}
				}else if(ReportDBUtils.isMySQLRuntime()){//mysql
					val = " ifnull(EXTRACT(day FROM "+time+"),0) ";
				}else if(ReportDBUtils.isPostgreSQLRuntime()){
					val = "EXTRACT(day FROM cast("+time+" as timestamp))";
				}
			}else if(type==4){//week
				if(ReportDBUtils.isOracleRuntime()||ReportDBUtils.isDMSQLRuntime()){//ORACLE
					// Subtracting 1 moves a Sunday-first 1 to 7 numbering onto 0 to 6, which
					// matches the PostgreSQL DOW result.
					val = " NVL(to_char("+time+",'D')-1,0)";
				}else if(ReportDBUtils.isMySQLRuntime()){
					val = " ifnull(DAYOFWEEK("+time+")-1,0) ";
				}else if(ReportDBUtils.isSQLServerRuntime()){
					//SQLSERVER 的weekday与数据库设置有关，默认以星期天为1
					val = " isnull(DATEPART(weekday, "+time+")-1,0) ";
				}else if(ReportDBUtils.isPostgreSQLRuntime()){
					val = "EXTRACT(DOW FROM cast("+time+" as timestamp))";
				}
			}else if(type==5){//format2Date
				if(ReportDBUtils.isOracleRuntime()||ReportDBUtils.isDMSQLRuntime()){//ORACLE
					// to_char followed by to_date drops the time of day, yielding a midnight date
					// value; a null input falls back to the epoch date.
					val = FormulaEnums.FunctionSymbol.to_date.getKey()+"(to_char("+time+",'YYYY-MM-DD'),'YYYY-MM-DD')";
					val = " NVL("+val+","+ORACLE_DEFAULT_DATE.trim()+")";
				}else if(ReportDBUtils.isMySQLRuntime()){
					// MySQL and SQL Server produce yyyy-MM-dd text here rather than a date value.
					val ="DATE_FORMAT("+time+",'%Y-%m-%d')";
					val = "ifnull("+val+","+MYSQL_DEFAULT_DATE.trim()+")";
				}else if(ReportDBUtils.isSQLServerRuntime()){
					val ="convert(varchar(10),"+time+",120)";
					val = "isnull("+val+","+SQLSERVER_DEFAULT_DATE.trim()+")";
				}else if(ReportDBUtils.isPostgreSQLRuntime()){
					val = "to_char(cast("+time+" as timestamp),'YYYY-MM-DD')";
				}
			}else if(type ==6){
				if(ReportDBUtils.isOracleRuntime()||ReportDBUtils.isDMSQLRuntime()){//ORACLE
					// Produces 24-hour HH:mm text; a null time falls back to the per-database
					// midnight literal.
					val ="to_char("+time+",'hh24:mi')";
					val = "NVL("+val+","+ORACLE_DEFAULT_TIME+")";
				}else if(ReportDBUtils.isMySQLRuntime()){
					val ="DATE_FORMAT("+time+",'%H:%i')";
					val = "ifnull("+val+","+MYSQL_DEFAULT_TIME+")";
				}else if(ReportDBUtils.isSQLServerRuntime()){
					val ="convert(varchar(5),"+time+",108)";
					val = "isnull("+val+","+SQLSERVER_DEFAULT_TIME+")";
				}else if(ReportDBUtils.isPostgreSQLRuntime()){
					val = "to_char(cast("+time+" as timestamp),'HH24:MI')";
				}
			}
		}
		return val;
	}
	
	/**
	 * 是简单的字符串格式
	 * @param str
	 * @param needException
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isSimpleString(String str, boolean needException) throws BusinessException{
		//公式中是字符串的话 值需要加引号
		String s = str.trim();
		// The value must be non-blank, quoted at both ends and not a lone quote character; the
		// lone quote is excluded because it both starts and ends with a quote. str must not be
		// null.
		if(Strings.isNotBlank(s) && !"'".equals(s) && s.startsWith("'")&& s.endsWith("'")){
			s = s.substring(1, s.length()-1);
			// Example: 'abc' passes; 'a'b' and 'a\b' fail, as does unquoted abc.
			if(!(s.contains("'")) && !(s.contains("\\"))){//左右都在加上引号后，根本没有别的「'」和「\」
				return true;
			}
		}
		if(needException){
			throw new BusinessException("值不能包含[' \" \\]！");
		}
		return false;
	}
	
	
	/**
	 * 是简单数字
	 * @param str
	 * @param needException
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isSimpleNumber(String str, boolean needException) throws BusinessException{
		//公式中是字符串的话 值需要加引号
		String s = str.trim();
		// A blank value counts as a valid number.
		if(Strings.isBlank(s)){
			return true;
		}
		// Strips one pair of surrounding quotes, so '12.5' is tested as 12.5.
		if(s.length()>1 && s.startsWith("'")&& s.endsWith("'")){
			s = s.substring(1, s.length()-1);
		}
		if(StringUtil.isDouble(s)){
			return true;
		}
		if(needException){
			throw new BusinessException("不是有效数字："+s);
		}
		return false;
	}
	
	
	/**
	 * 是表单单个字段
	 * @param str
	 * @param fb
	 * @param ofb
	 * @param needException
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isFormField(String str, FormBean fb, FormBean ofb,boolean needException)throws BusinessException{
		// With needException true, an unresolved name throws instead of returning false.
		FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, needException);
		return ffb!=null;
	}
	
	
	/**
	 * 是表单单个字段
	 * @param str
	 * @param fb
	 * @param ofb
	 * @param needException
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isOnlyFormField(String str, FormBean fb, FormBean ofb,boolean needException)throws BusinessException{
		//公式中是字符串的话 值需要加引号
		String s = str.trim();
		// Input not wrapped in braces always throws, whatever needException says.
		if(s.startsWith("{")&& s.endsWith("}")){
			FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, needException);
			return ffb!=null;
		}else{
			throw new BusinessException(ResourceUtil.getString("form.formula.validate.only.is.formfield"));	
		}
	}
	
	
	/**
	 * 是表单单个字段，并且类型一致
	 * @param fieldName
	 * @param fb
	 * @param ofb -可以为null; 主要是在业务生成器，获取了从表的字段，而从表字段还有OwnerTableName为b
	 * @param checkRelation true-是否检查关联字段 
	 * @param needException
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isSpecilFormFieldType(String fieldName, FormBean fb, FormBean ofb,
			boolean checkRelation,
			boolean checkOutwrite,
			boolean needException,
			FormFieldComEnum... specilFormFieldType)throws BusinessException{
		// An unresolved name returns false, or throws when needException is true.
		FormFieldBean fieldBean = getFormFieldBeanFromFormula(fieldName, fb, ofb, needException);
		return fieldBean != null && isSpecilFormFieldType(fieldBean, fb, ofb, checkRelation, checkOutwrite, needException, specilFormFieldType);
	}
	
	/**
	 * 是表单单个字段，并且类型一致
	 * @param fieldBean
	 * @param specilFormFieldType
	 * @return
	 */
	public static boolean isSpecilFormFieldType(FormFieldBean fieldBean, FormBean fb, FormBean ofb,
			boolean checkRelation, 
			boolean checkOutwrite,
			boolean needException, FormFieldComEnum... specilFormFieldType)throws BusinessException{
		// Empty varargs match nothing.
		if(specilFormFieldType == null || specilFormFieldType.length == 0){
			return false;
		}
		// Checks in order: the field's own input type; then, with checkRelation, the type of the
		// field found by findRealFieldBean, plus (with checkOutwrite as well) that field being
		// OUTWRITE with a matching outwrite type; finally, with checkOutwrite, the field itself
		// being OUTWRITE with a matching outwrite type. The first hit returns true.
		List<FormFieldComEnum> list = Arrays.asList(specilFormFieldType);
		
		FormFieldComEnum inputType = fieldBean.getInputTypeEnum();
		if(list.contains(inputType)){
			return true;
		}
		
		if(checkRelation){
			inputType = fieldBean.findRealFieldBean().getInputTypeEnum();
			if(list.contains(inputType)){//关联
				return true;
			}
			if(checkOutwrite){//继续检测是否外部获取
				if(fieldBean.findRealFieldBean().getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.OUTWRITE
						&&  list.contains(fieldBean.findRealFieldBean().getOutwriteFieldInputType())){
					return true;
				}
			}
		}
		
		if(checkOutwrite){// 检测是否外部获取
			if(fieldBean.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.OUTWRITE
					&&  list.contains(fieldBean.getOutwriteFieldInputType()))
				return true;
		}
		return false;
		
		
	}
	
	
	/**
	 * 从公式中获取表单字段
	 * @param str
	 * @param fb
	 * @param ofb
	 * @param needException
	 * @return
	 * @throws BusinessException
	 */
	public static FormFieldBean getFormFieldBeanFromFormula(String str,
			FormBean fb, FormBean ofb,
			boolean needException)throws BusinessException{
		// Accepts {name}, or [name] when the text contains "f.". Anything else stays unresolved
		// and returns null, or throws when needException is true.
		String s = str.trim();
		FormFieldBean ffb = null;
		if (Strings.isNotBlank(str)
				&& (s.startsWith("{") && s.endsWith("}") || (s.contains("f.")
						&& s.startsWith("[") && s.endsWith("]")))) {
			s = s.substring(1, s.length() - 1).trim();
			// Text containing the dot symbol is split. fieldName is everything after the first dot
			// symbol, and the prefix before it picks the form to search.
			if(s.contains(FormulaExtendSymbol.dot.getKey())){
				String fieldName = s.substring(s.indexOf(FormulaExtendSymbol.dot.getKey())+1);
				// Prefix "a" or "f." searches fb: first by the part after the dot, then by the
				// whole text, then among the built-in master-table fields by text. A null fb skips
				// all of these.
				if (s.startsWith("a") || s.startsWith("f.")) {
					if(fb!=null){
						ffb = fb.getFieldBeanByDisplay(fieldName);
						if (ffb == null) {
							ffb = fb.getFieldBeanByDisplay(s);
							if (ffb == null){//考虑主表主键字段
								MasterTableField mtf = MasterTableField.getEnumByText(fieldName);
								if(mtf!=null){
									ffb = mtf.getFormFieldBean();
								}
							}
						}
					}
				} else if (s.startsWith("b")){
					// Prefix "b" searches ofb by the part after the dot when ofb is given,
					// otherwise fb by the whole text; the built-in master-table fields are the
					// last resort.
					if(ofb!=null){
						ffb = ofb.getFieldBeanByDisplay(fieldName);
					}else{
						ffb = fb.getFieldBeanByDisplay(s);
					}
					if (ffb == null){//考虑主表主键字段
						MasterTableField mtf = MasterTableField.getEnumByText(fieldName);
						if(mtf!=null){
							ffb = mtf.getFormFieldBean();
						}
					}
				}else{
					// Any other prefix tries the whole text, then the part after the dot, both in
					// fb; fb must not be null here.
					ffb = fb.getFieldBeanByDisplay(s);
					if(ffb == null){
						ffb = fb.getFieldBeanByDisplay(fieldName);
					}
				}
			}else{
				// A plain name without the dot symbol is looked up in fb, then among the built-in
				// master-table fields.
				ffb = fb.getFieldBeanByDisplay(s);
				if(ffb == null){
					MasterTableField mtf = MasterTableField.getEnumByText(s);
					if(mtf!=null){
						ffb = mtf.getFormFieldBean();
					}
				}
			}
		}
		if (ffb == null && needException) {
			// The message shows the name with its brackets already removed.
			throw new BusinessException("未知的表单字段名称：" + s);
		}
		return ffb;
	}

	
	/**
	 * 公式中字段是否是子表字段
	 * @param str
	 * @param fb
	 * @param ofb
	 * @param needException
	 * @param msg
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isSubField(String str, FormBean fb, FormBean ofb,
			boolean needException, String msg)throws BusinessException{
		// With needException true, a master field throws, using msg when it is not blank; an
		// unresolved name also throws, from the lookup.
		FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, needException);
		if(ffb!=null){
			if (ffb.isMasterField() && needException) {
				if(Strings.isNotBlank(msg)){
					throw new BusinessException(msg);
				}
				throw new BusinessException(str + "不是子表字段！");
			}
			return !ffb.isMasterField();
		}else{
			return false;
		}
	}
	
	
	/**
	 * 公式中字段是日期时间类型
	 * @param str
	 * @param fb
	 * @param ofb
	 * @param needException
	 * @param msg
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isDateTimeField(String str, FormBean fb, FormBean ofb,
			boolean needException, String msg)throws BusinessException{
		FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, needException);
		// Only the DATETIME field type key passes; an unresolved name takes the same failure path.
		if(ffb!=null && ffb.getFieldType().equals(FieldType.DATETIME.getKey())){
			return true;
		}
		if (needException) {
			if(Strings.isNotBlank(msg)){
				throw new BusinessException(msg);
			}
			throw new BusinessException(str + "不是日期时间型字段！");
		}
		return false;
	}
	
	
	/**
	 * 公式中字段是时间戳类型
	 * @param str
	 * @param fb
	 * @param ofb
	 * @param needException
	 * @param msg
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isTimeStampField(String str, FormBean fb, FormBean ofb,
			boolean needException, String msg)throws BusinessException{
		FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, needException);
		// Only the TIMESTAMP field type key passes.
		if(ffb!=null && ffb.getFieldType().equals(FieldType.TIMESTAMP.getKey())){
			return true;
		}
		if (needException) {
			if(Strings.isNotBlank(msg)){
				throw new BusinessException(msg);
			}
			throw new BusinessException(str + "不是日期型字段！");
		}
		return false;
	}
	
	
	
	/**
	 * 公式中字段是时间戳类型或者日期时间类型
	 * @param str
	 * @param fb
	 * @param ofb
	 * @param needException
	 * @param msg
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isDateTimeOrTimeStampField(String str, FormBean fb, FormBean ofb,
			boolean needException, String msg)throws BusinessException{
		// Both inner checks run with needException false, so only this method's own message is
		// ever thrown.
		if(isTimeStampField(str, fb, ofb, false, msg)){
			return true;
		}
		if(isDateTimeField(str, fb, ofb, false, msg)){
			return true;
		}
		if (needException) {
			if(Strings.isNotBlank(msg)){
				throw new BusinessException(msg);
			}
			throw new BusinessException(str + "不是日期或者日期时间型字段！");
		}
		return false;
	}
	
	/**
	 * 公式中字段是数字类型
	 * @param paramSet
	 * @param fb
	 * @param ofb
	 * @param needException
	 * @param msg
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isNumberField(Set<String> paramSet, FormBean fb, FormBean ofb,
			boolean needException, String msg)throws BusinessException{
		// An empty set returns true. Every entry must resolve (the lookup throws otherwise) and be
		// DECIMAL; the loop stops at the first entry that is not.
		boolean result = true;
		for(String str : paramSet){
			FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, true);
			if(ffb.getFieldType().equals(FieldType.DECIMAL.getKey())){
				continue;
			}
			if (needException) {
				if(Strings.isNotBlank(msg)){
					throw new BusinessException(msg);
				}
				throw new BusinessException(str + "不是数字型字段！");
			}
			result = false;
			break;
		}
		return result;
	}
	
	
	/**
	 * 四种日期提取函数（year、month、day、week）参数验证
	 * @param exp
	 * @param fb
	 * @param ofb
	 * @param msg
	 * @return
	 * @throws BusinessException
	 */
	public static boolean validate4DatePart(String exp, FormBean fb, FormBean ofb, String msg) throws BusinessException{
		// User fields are excluded (needUserField false), and any failure throws msg, so this
		// method never returns false.
		if(isDateTimeOrTimeStampField(exp, fb, ofb, false, null)){
			return true;
		}
		if(isSysVarOrUserField(exp, false, fb, false)){
			return true;
		}
		throw new BusinessException(msg);
	}
	
	/**
	 * if函数参数验证
	 * @param exp
	 * @param fb
	 * @param ofb
	 * @param msg
	 * @param formulaType
	 * @return
	 * @throws BusinessException
	 */
	public static boolean validate4ifFunction(String exp, FormBean fb, FormBean ofb, String validate4Field, String[] msg, String formulaType) throws BusinessException{
		// exp must contain a comma: the text before the first comma is the field, and the rest is
		// the condition. With no comma, substring(0, -1) throws StringIndexOutOfBoundsException.
		String fieldName = exp.substring(0, exp.indexOf(","));
		//检测字段
		if(isSubField(fieldName, fb, ofb, true, validate4Field)){
			//检测条件
			if(validateExpContainSysVar(exp, fb, true)){
				// msg needs at least four entries: indexes 0 to 2 feed the sub-table check and
				// index 3 is used when the condition references a system variable.
				throw new BusinessException(msg[3]);
			}
			//检测返回的字段
			validateExpHasDifferentSubTableField(exp.substring(exp.indexOf(",")+1), fb, ofb, true,true, msg);
			// Syntax is checked only after the field-origin rules pass.
			FormulaValidate.validateCondition(exp.substring(exp.indexOf(",")+1), fb, ofb, formulaType);
		}
		return true;
	}
	
	
	
	/**
	 * if函数参数验证4BizImport
	 * @param exp
	 * @param fb
	 * @return
	 * @throws BusinessException
	 */
	public static List<FormulaValidateResultBean> validateFormula4BizImport4ifFunction(String exp, FormBean fb) throws BusinessException{
		// Without a comma, indexOf gives -1, so the whole exp is validated as the condition.
		String condition = exp.substring(exp.indexOf(",")+1);
		return FormulaValidate.validateFormula4BizRedirect(condition, fb);
	}
	
	/**
	 * 验证带-分割的日期是否有效；比如：2011-13-01,2011-13-32,2011-02-30与2011-02-29是无效的
	 * 
	 * @param date
	 * @return true：有效日期
	 */
	public static boolean isValidDate(String date) {
		// null is invalid, while the empty string is valid.
		boolean result = true;
		if (date == null){
			result = false;
		}else if("".equals(date)){
			result = true;
		}else if(DatePattern.matcher(date).matches()){
			String[] elements = date.split("[-]");
			// 从前面已经匹配的日期可以看到02月只可能在01~29范围中
			if ("02".equals(elements[1]) && "29".equals(elements[2])) {
				// Leap-year rule: a century year must divide by 400, any other year by 4. 1900
				// fails (divisible by 100, not by 400), 2000 passes, and a year not divisible by 4
				// fails.
				int year = Integer.parseInt(elements[0]);
				if (year%100==0 && year%400!=0){// 1800/1900/2100 2200 不是闰年，但是可以被4整除
					result = false;
				}
				if (year%100!=0 && year%4!=0){// 其他年份如果不是闰年
					result = false;
				}
			}
		}else{
			result = false;
		}
		return result;
	}
	
	/**
	 * 验证带-分割的日期时间是否有效；比如：2011-13-01,2011-13-32,2011-02-30与2011-02-29是无效的
	 * 
	 * @param datetime
	 * @return true：有效日期时间
	 */
	public static boolean isValidDateTime(String datetime) {
		boolean result = true;
		if (datetime == null){  
			result = false;
		}else if("".equals(datetime)){
			result = true;
		}else if (DateTimePattern.matcher(datetime).matches()){
			// The first 10 characters are the date part, which gets the same leap-year check.
			if(!isValidDate(datetime.substring(0, 10))){
				result = false;
			}
		}else{
			result = false;
		}
		return result;
	}
	
	
	/**
	 * 是单组织机构字段
	 * @param str
	 * @param fb
	 * @param ofb
	 * @param needException
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isSingleOrgField(String str, FormBean fb, FormBean ofb,
			boolean needException, String msg)throws BusinessException{
		// The name must resolve or the lookup throws. It passes if either the final input type or
		// the outwrite input type is a single-org type.
		FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, true);
		if(!FormFieldComBean.FormFieldComEnum.getEnumByKey(ffb.getFinalInputType()).isSingleOrg()
				&& !ffb.getOutwriteFieldInputType().isSingleOrg()){
			if (needException) {
				if(Strings.isNotBlank(msg)){
					throw new BusinessException(msg);
				}
				throw new BusinessException(str + "不是单组织机构型字段！");
			}
			return false;
		}
		return true;
	}
	
	/**
	 * 是多组织机构字段
	 * @param str
	 * @param fb
	 * @param ofb
	 * @param needException
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isMultOrgField(String str, FormBean fb, FormBean ofb,
			boolean needException, String msg)throws BusinessException{
		FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, true);
		// Same scheme as isSingleOrgField, testing isMultiOrg.
		if(!FormFieldComBean.FormFieldComEnum.getEnumByKey(ffb.getFinalInputType()).isMultiOrg()
				&& !ffb.getOutwriteFieldInputType().isMultiOrg()){
			if (needException) {
				if(Strings.isNotBlank(msg)){
					throw new BusinessException(msg);
				}
				throw new BusinessException(str + "不是多组织机构型字段！");
			}
			return false;
		}
		return true;
	}
	
	/**
	 * 是选择人员字段
	 * @param str
	 * @param fb
	 * @param ofb
	 * @param needException
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isMemberField(String str, FormBean fb, FormBean ofb,
			boolean needException, String msg)throws BusinessException{
		FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, true);
		ffb.getFinalInputType(true);
		// Only EXTEND_MEMBER as the final input type, resolved with the true flag, passes.
		if(!FormFieldComBean.FormFieldComEnum.getEnumByKey(ffb.getFinalInputType(true)).equals(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER)){
			if (needException) {
				if(Strings.isNotBlank(msg)){
					throw new BusinessException(msg);
				}
				throw new BusinessException(str + "不是选择人员型字段！");
			}
			return false;
		}
		return true;
	}

	/**
	 * 判断角色名称是否正常可用
	 * @param str
	 * @param needException
	 * @param msg
	 * @return
	 * @throws BusinessException
	 */
	public static boolean validateRoleValid(String str, boolean needException, String msg) throws BusinessException {
		// A blank name throws only when needException is true; otherwise it falls through to the
		// lookup.
		if(Strings.isBlank(str) && needException){
			throw new BusinessException(msg);
		}
		// Strips one pair of surrounding quotes, then looks the role up by name in the current
		// user's account.
		if(str.startsWith("'") && str.endsWith("'")){
			str = str.substring(1, str.length()-1);
		}
		OrgManager manager = (OrgManager) AppContext.getBean("orgManager");
		V3xOrgRole role = manager.getRoleByName(str, AppContext.currentAccountId());
		if(role == null && needException){
			throw new BusinessException(msg);
		}
		return role!=null;
	}

	
	/**
	 * 判断是否为BOOL值
	 * @param needException
	 * @param msg
	 * @param properties
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isBooleanValue(boolean needException, String msg, String... properties) throws BusinessException{
		// Each value must be exactly "true" or "false", case-sensitive; empty varargs return true.
		for (String one : properties) {
			if(!"true".equals(one) && !"false".equals(one)){
				if(needException){
					throw new BusinessException(msg);
				}
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 是一个ids字符串，如::aaa::::bbb::会被去掉名称部分，如:'ddd,fff'表示ddd和fff两个id
	 * @param str
	 * @throws BusinessException 
	 */
	public static boolean validateString4Ids(String str)throws BusinessException{
		return validateString4Ids(str, true);
	}
	
	/**
	 * 是一个ids字符串，如::aaa::::bbb::会被去掉名称部分，如:'ddd,fff'表示ddd和fff两个id
	 * @param str
	 * @param needException
	 * @return
	 * @throws BusinessException
	 */
	public static boolean validateString4Ids(String str, boolean needException)throws BusinessException{
		// Removes every ::name:: segment first. Example: '12::A::,34|1' becomes '12,34|1', then
		// 12,34|1 after unquoting, and finally 12 and 34, which both parse.
		String s = str.replaceAll("::[^:]*::", "");
		//公式中是字符串的话 值需要加引号
		if(s.startsWith("'")&& s.endsWith("'")){
			s = s.substring(1, s.length()-1);
		}
		// A quote left after unquoting means the text held more than one quoted value.
		if(s.contains("'")){
			if(needException){
				throw new BusinessException(str + "不是有效的id 串！");
			}
			return false;
		}
		// An empty string splits into one empty element, which fails Long.parseLong and makes the
		// result false.
		String[] ids = s.split(",");
		for (String string : ids) {
			try{
				// Elements containing "|1" are cut at the first "|" before parsing.
				if(string.contains("|1")){
					string = string.substring(0, string.indexOf("|"));
				}
				Long.parseLong(string);
			}catch(Exception e){
				if(needException){
					throw new BusinessException(str + "不是有效的id 串！", e);
				}
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 将id::name::形式的字符串拆分为id和name
	 * @param exp
	 * @return
	 */
	public static String[] splitIdAndName(String exp){
		// Example: '12::Sales::' gives id '12, then name ::Sales::' after the id text is removed.
		if(exp.contains("::")){
			String id = exp.substring(0, exp.indexOf("::"));
			String name = exp.replace(id, "");
			if(id.startsWith("'")){id = id.substring(1);}
			// Cutting at the last colon and deleting all colons turns ::Sales::' into Sales; the
			// id loses its leading quote and becomes 12.
			name = name.substring(0, name.lastIndexOf(":")).replace(":", "");
			return new String[]{id, name};
		}
		return new String[]{exp, ""};
	}
	
	/**
	 * 获取id集合对应name集合，两者皆","分割
	 * @param exp
	 * @param isName
	 * @return
	 */
	public static String getIdOrNameFromFormula(String exp, boolean isName){
		// A bracketed system variable is returned without brackets, whatever isName says.
		if(exp.startsWith("[")&&exp.endsWith("]")) {
			String str = exp.substring(1, exp.length()-1);
			if(FormulaUtil.isSystemVarByText(str)) return str;
		}
		// Example: 1::A::,2::B:: yields 1,2 for ids or A,B for names. Names pass through
		// Strings.toHTML.
		String[] exps = exp.split(",");
		StringBuilder sb = new StringBuilder();
		for (String e : exps) {
			String[] temp = splitIdAndName(e);
			sb.append(isName ? Strings.toHTML(temp[1]) : temp[0]).append(",");
		}
		// Removes the final comma.
		if(sb.length() != 0)sb.setLength(sb.length()-1);
		return sb.toString();
	}
	
	/**
	 * 验证公式对应的字段是否存在，如果是机构字段，系统变量等存储Id的类型，若此id不存在，则返回名称存在的id
	 * @param fb
	 * @param fieldName
	 * @param ids
	 * @throws BusinessException
	 */
	public static List<FormulaValidateResultBean> validateMultOrgValueIsMatch4BizRedirect(FormBean fb, String fieldName, String ids)throws BusinessException{
		// The field is resolved against fb alone, without throwing.
		FormFieldBean fieldBean = getFormFieldBeanFromFormula(fieldName, fb, null, false);
		if(fieldBean!=null){
			// The redirect type is tried from the input type, then the final input type, then the
			// outwrite input type. No match, or an unknown field, gives an empty list.
			RedirectFieldComEnum en = FormValidateResultBean.RedirectFieldComEnum.getEnumByKey(fieldBean.getInputType());
			if(en==null){
				en = FormValidateResultBean.RedirectFieldComEnum.getEnumByKey(fieldBean.getFinalInputType());
				if(en==null){
					en = FormValidateResultBean.RedirectFieldComEnum.getEnumByKey(fieldBean.getOutwriteFieldInputType().getKey());
				}
			}
			if(en!=null){
				return validateMultOrgValueIsMatch4BizRedirect(fb, fieldBean, en, ids);
			}
		}
		return new ArrayList<FormulaValidateResultBean>();
	}
	
	/**
	 * 验证公式对应的字段是否存在，如果是机构字段，系统变量等存储Id的类型，若此id不存在，则返回名称存在的id
	 * @param fb
	 * @param fieldBean
	 * @param en
	 * @param ids
	 * @throws BusinessException
	 */
	public static List<FormulaValidateResultBean> validateMultOrgValueIsMatch4BizRedirect(FormBean fb, FormFieldBean fieldBean, RedirectFieldComEnum en, String ids)throws BusinessException{
		List<FormulaValidateResultBean> list = new ArrayList<FormulaValidateResultBean>();
		// Each comma-separated element produces one result, in input order.
		String[] id = ids.split(",");
		for (String string : id) {
			list.add(validateOrgValueIsMatch4BizRedirect(fb, fieldBean, en, string));
		}
		return list;
	}
	
	/**
	 * 验证id字段
	 * @param fb
	 * @param fieldBean
	 * @param en
	 * @param ids
	 * @return
	 * @throws BusinessException
	 */
	public static FormulaValidateResultBean validateOrgValueIsMatch4BizRedirect(FormBean fb, FormFieldBean fieldBean, RedirectFieldComEnum en, String ids)throws BusinessException{
		// The result bean parses the stored value. Its old display name is what gets searched
		// among organisation entities.
		FormulaValidateResultBean bean = new FormulaValidateResultBean(fieldBean, ids);
		bean.getOldValueKey();
		String name = bean.getOldValueValue();
		OrgManager manager = ((OrgManager)AppContext.getBean("orgManager"));
		@SuppressWarnings("unchecked")
		List<? extends V3xOrgEntity> entities = manager.getEntitiesByName(en.getExtendClass(), name, AppContext.currentAccountId());
		if(Strings.isEmpty(entities)){
			List<V3xOrgAccount> acclist = manager.getAllAccounts();
			for (V3xOrgAccount account : acclist) {
				entities = manager.getEntitiesByName(en.getExtendClass(), name, account.getId());
				if(Strings.isNotEmpty(entities)){
					break;
				}
			}
		}
		
		if(!Strings.isEmpty(entities)){
			boolean hasFindEntity = false;
			// Only an exact name match counts, and the first one wins. Its id::name:: becomes the
			// new value, and a match from another account gets that account's short name appended
			// to the old display name.
			for (V3xOrgEntity entity : entities) {
				if(!entity.getName().equals(name))
					continue;
				if(entity.getOrgAccountId().longValue() != AppContext.currentAccountId()){
					bean.setOldValueValue(entity.getName() + "(" + manager.getAccountById(entity.getOrgAccountId()).getShortName() + ")");
				}
				bean.setNewValue(entity.getId() + "::" + entity.getName() + "::");
				hasFindEntity = true;
				break;
			}
			// Entities found but none with an exact name, and nothing found at all, both mark the
			// value for redirect.
			if(!hasFindEntity) bean.setNeedRedirect(true);
		}else{
			bean.setNeedRedirect(true);
		}
		// The redirect script is set in every case.
		bean.setJsFunction(en.getJsFunction4Redirect());
		return bean;
	}
	
	
	/**
	 * 是组织机构字段
	 * @param str
	 * @param fb
	 * @param ofb
	 * @param needException
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isOrgField(String str, FormBean fb, FormBean ofb,
			boolean needException, String msg)throws BusinessException{
		FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, true);
		// The name must resolve. The final input type, resolved with the true flag, must be an org
		// type.
		if(!FormFieldComBean.FormFieldComEnum.getEnumByKey(ffb.getFinalInputType(true)).isOrg()){
			if (needException) {
				if(Strings.isNotBlank(msg)){
					throw new BusinessException(msg);
				}
				throw new BusinessException(str + "不是组织机构型字段！");
			}
			return false;
		}
		return true;
	}
	
	
	/**
	 * 公式中是否存在不同子表的字段
	 * @param str
	 * @param fb
	 * @param ofb
	 * @param needException
	 * @return
	 * @throws BusinessException
	 */
	public static boolean validateExpHasDifferentSubTableField(String str, FormBean fb, FormBean ofb,
			boolean onlySubField,
			boolean needException,
			String[] msg)throws BusinessException{
		// With msg null, built-in texts are used; otherwise msg needs at least three entries.
		String msg0 = msg==null?"不存在子表字段！":msg[0];
		String msg1 = msg==null?"存在不是同一个子表的字段!":msg[1];
		String msg2 = msg==null?"不能存在非重复表字段!":msg[2];
		Pattern p = Pattern.compile("(\\{[^\\}]*\\})");
		Matcher m = p.matcher(str);
		boolean containFied = false;
		String subTableName = null;
		while (m.find()) {
			String group = m.group().trim();
			// Each {…} token must resolve, or the lookup throws.
			FormFieldBean ffb = getFormFieldBeanFromFormula(group, fb, ofb, true);
			// With onlySubField set, any master field aborts with msg2.
			if(ffb.isMasterField() && onlySubField){
				throw new BusinessException(msg2);
			}
			if(ffb.isSubField()){//必须存在至少一个子表字段
				containFied = true;
			}
			
			// The first sub-field fixes the expected owner table. A later sub-field from another
			// table throws msg1, so {x}+{y} with x and y in different sub-tables fails.
			if(Strings.isBlank(subTableName) && ffb.isSubField()){
				subTableName = ffb.getOwnerTableName();
			}else if(subTableName!=null && !subTableName.equals(ffb.getOwnerTableName()) && ffb.isSubField()){
				throw new BusinessException(msg1);
			}
		}
		// An expression without any sub-field throws msg0, so the method returns true or throws.
		if(!containFied){
			throw new BusinessException(msg0);
		}
		return true;
	}
	
	
	/**
	 * 公式中是否存在系统变量
	 * @param str
	 * @param fb
	 * @param needException
	 * @return
	 * @throws BusinessException
	 */
	public static boolean validateExpContainSysVar(String str, FormBean fb,boolean needException)throws BusinessException{
		Pattern p = Pattern.compile("(\\[[^\\]]*\\])");
		Matcher m = p.matcher(str);
		while (m.find()) {
			String group = m.group().trim();
			// Only system variables count here, because user fields are not consulted. The scan
			// stops at the first [...] token that is one.
			boolean isSysVar = isSysVarOrUserField(group, false, fb, false);
			if(isSysVar){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 提取公式表达式中的表单对象
	 * @param str
	 * @param fb
	 * @param ofb
	 * @return
	 * @throws BusinessException 
	 */
	public static List<FormFieldBean> findFieldBeanFromExpression(String str, FormBean fb, FormBean ofb)throws BusinessException{
		Pattern p = Pattern.compile("(\\{[^\\}]*\\})");
		Matcher m = p.matcher(str);
		List<FormFieldBean> list = new ArrayList<FormFieldBean>();
		while (m.find()) {
			String group = m.group().trim();
			// Unresolved tokens are skipped silently; repeated fields appear once per occurrence,
			// in expression order.
			FormFieldBean ffb = getFormFieldBeanFromFormula(group, fb, ofb, false);
			if(ffb!=null){
				list.add(ffb);
			}
		}
		return list;
	}
	
	
	
	/**
	 * 是系统变量或者用户变量
	 * @param str
	 * @param needUserField
	 * @param fb
	 * @param needException
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isSysVarOrUserField(String str, boolean needUserField,FormBean fb, boolean needException)throws BusinessException{
		String s = str.trim();
		// With both needUserField and needException true, a name that is not a user field throws
		// here, before the system-variable check runs.
		if(needUserField && isUserField(s, fb, needException)){
			return true;
		}
		return getFormulaVarFromFormula(s, fb, needException)!=null;
	}
	
	
	
	
	/**
	 * 是系统变量
	 * @param str
	 * @param fb
	 * @param needException
	 * @return
	 * @throws BusinessException
	 */
	public static FormulaVar getFormulaVarFromFormula(String str, FormBean fb, boolean needException)throws BusinessException{
		// Strips one pair of square brackets, then checks the text against the known system
		// variable names.
		String value = str.trim();
		if(value.startsWith("[")&&value.endsWith("]")){
			value = value.substring(1, value.length()-1);
		}
		if(Strings.isNotBlank(value) && FormulaUtil.isSystemVarByText(value)){
			return FormulaVar.getEnumByKeyOrText(value);
		}else if(needException){
			throw new BusinessException("未知的系统变量名称名称："+value);
		}
		return null;
	}
 
	
	/**
	 * 是用户变量
	 * @param str
	 * @param fb
	 * @param needException
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isUserField(String str, FormBean fb, boolean needException)throws BusinessException{
		// A null fb or a blank name always fails.
		String value = str.trim();
		if(value.startsWith("[")&&value.endsWith("]")){
			value = value.substring(1, value.length()-1);
		}
		if(fb!=null && Strings.isNotBlank(value)){
			// A name containing "f." is looked up by the display name after its first "."; other
			// names are matched against the user fields of every query, then every report, of fb.
			if(value.contains("f.")){
				String fieldDisplay = value.substring(value.indexOf(".")+1);
				FormFieldBean field = fb.getFieldBeanByDisplay(fieldDisplay);
				if(field!=null){
					return true;
				}
			}else{
				List<FormQueryBean> formQueryBeans = fb.getFormQueryList();
				if(Strings.isNotEmpty(formQueryBeans)){
					for(FormQueryBean formQueryBean:formQueryBeans){
						//收集用户字段
						List<FormUserFieldBean> formUserFieldBeanList = formQueryBean.getUserFieldList();
						if(formUserFieldBeanList!=null) {
							for(FormUserFieldBean formUserFieldBean: formUserFieldBeanList){
								if(value.equals(formUserFieldBean.getName())){
									return true;
								}
							}
						}
					}
				}
				List<FormReportBean> formReportBeans = fb.getFormReportList();
				if(Strings.isNotEmpty(formReportBeans)){
					for(FormReportBean formReportBean:formReportBeans){
						//收集用户字段
						List<FormUserFieldBean> formUserFieldBeanList = formReportBean.getUserFieldList();
						if(Strings.isNotEmpty(formUserFieldBeanList)) {
							for(FormUserFieldBean formUserFieldBean: formUserFieldBeanList){
								if(value.equals(formUserFieldBean.getName())){
									return true;
								}
							}
						}
					}
				}
			}
		}
		if(needException){
			throw new BusinessException("未知的系统变量名称名称："+value);
		}
		return false;
	}
	
	
	
	
	
	/**
	 * 获取用户变量
	 * @param str
	 * @param fb
	 * @param queryOrReportId
	 * @return
	 */
	public static FormUserFieldBean getFormUserFieldBean(String str, FormBean fb, String queryOrReportId){
		// Searches queries before reports and returns the first user field with that exact name,
		// or null; it never throws.
		String value = str.trim();
		if(value.startsWith("[")&&value.endsWith("]")){
			value = value.substring(1, value.length()-1);
		}
		long userId = AppContext.currentUserId();
		if(fb!=null && Strings.isNotBlank(value)){
			List<FormQueryBean> formQueryBeans = fb.getFormQueryList();
			if(Strings.isNotEmpty(formQueryBeans)){
				for(FormQueryBean formQueryBean:formQueryBeans){
					// A blank queryOrReportId searches every query; otherwise one whose id text
					// equals it also qualifies.
					if((userId!=-1 && userId==formQueryBean.getId().longValue()) || Strings.isBlank(queryOrReportId)
							|| (Strings.isNotBlank(queryOrReportId) && queryOrReportId.equals(formQueryBean.getId().toString()))){
						//收集用户字段
						List<FormUserFieldBean> formUserFieldBeanList = formQueryBean.getUserFieldList();
						if(formUserFieldBeanList!=null) {
							for(FormUserFieldBean formUserFieldBean: formUserFieldBeanList){
								if(value.equals(formUserFieldBean.getName())){
									return formUserFieldBean;
								}
							}
						}
					}
				}
			}
			List<FormReportBean> formReportBeans = fb.getFormReportList();
			if(Strings.isNotEmpty(formReportBeans)){
				for(FormReportBean formReportBean:formReportBeans){
					// Reports are identified by their report definition id, not by the report bean
					// itself.
					Long reportId = formReportBean.getReportDefinition().getId();
					if((userId!=-1 && userId==reportId.longValue()) || Strings.isBlank(queryOrReportId)
							|| (Strings.isNotBlank(queryOrReportId) && queryOrReportId.equals(reportId.toString()))){
						//收集用户字段
						List<FormUserFieldBean> formUserFieldBeanList = formReportBean.getUserFieldList();
						if(Strings.isNotEmpty(formUserFieldBeanList)) {
							for(FormUserFieldBean formUserFieldBean: formUserFieldBeanList){
								if(value.equals(formUserFieldBean.getName())){
									return formUserFieldBean;
								}
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	
	
	
	
	
	/**
	 * 函数表达式处理
	 * 可在有外部if包含if(xxx,"d")这类结果集的时候进行双引号添加处理。
	 * @param formulaStr
	 * @return
	 */
	public static String procFormulaStr4Groovy4IfFunction(String formulaStr){
		// Splits at the first comma and wraps each side in double quotes: a,b>1 becomes "a","b>1".
		// Input without a comma makes substring throw.
		String group2 = formulaStr.trim();
		int index = group2.indexOf(",");
		String field = group2.substring(0, index);
		String condition = group2.substring(index+1);
		field = "\""+field+"\"";//括起来
		condition = "\""+condition+"\"";//括起来
		return field+","+condition;
	}
	
	/**
	 * 大写转换公式
	 * @param formulaStr 原始参数。
	 * @return
	 */
	public static String change2ToUpper4Number(String formulaStr){
		// Example: 12 becomes "toUpper4Number(12)", including the surrounding double quotes.
		StringBuilder sb = new StringBuilder();
		sb.append("\"toUpper4Number(").append(formulaStr).append(")\"");
		return sb.toString();
	}
	
	/**
	 * 嵌套ALL或者exsit
	 * @param formulaStr
	 * @throws BusinessException
	 */
	public static void checkAllAndExsitNest(String formulaStr) throws BusinessException{
		// matches() requires the whole text to be a single all(...) or exist(...) call, with at
		// most one level of inner parentheses. So all(x) throws, while 1+all(x) does not match and
		// passes.
		String pattern="(all|exist)\\s*\\(([^()]*(\\([^()]*\\)[^()]*)*)\\)";
		Pattern pattern2 = Pattern.compile(pattern);
		Matcher matcher = pattern2.matcher(formulaStr);
		if(matcher.matches()){
			throw new BusinessException(ResourceUtil.getString("form.formula.validate.allexsit.nest"));
		}
	}
	
	/**
	 * 嵌套unique
	 * @param formulaStr
	 * @param function
	 * @throws BusinessException
	 */
	public static void checkExpIncludeUnique(String formulaStr, String function) throws BusinessException{
		// Same whole-string rule for unique(...); function supplies the name shown in the message.
		String pattern="(unique)\\s*\\(([^()]*(\\([^()]*\\)[^()]*)*)\\)";
		Pattern pattern2 = Pattern.compile(pattern);
		Matcher matcher = pattern2.matcher(formulaStr);
		if(matcher.matches()){
			throw new BusinessException(ResourceUtil.getString("form.formula.validate.allexsit.unique.nest", function));
		}
	}
	
	
	/**
	 * 计算式和只读控制的sum、avg方法中的格式验证,并返回其必须输入的表单字段数据
	 * @param funName
	 * @param srcFormulaStr
	 * @return
	 * @throws BusinessException
	 */
	public static Set<String> procArithmeticFunParam(String funName, String srcFormulaStr)throws BusinessException{
		// Validates an arithmetic argument in two passes: a character-pattern check with fields
		// replaced by 1, then a trial evaluation with random decimals.
		Set<String> set = new HashSet<String>();
		//只取到数字，+ - * / () . 以外和数字,+,-,*,/,(,),.混在一起但是不允许空格，且要有表单字段截断的字符串。
		//带[]，日期格式提取为year(),month(),day(),format2Date()类型的;
		String fieldPatter = "\\{[^}]*\\}|\\[[^}]*\\]";
		String patternMatch = "^[\\d\\+\\-\\*\\/\\(\\)\\.]+$";
		if(Strings.isBlank(srcFormulaStr)){
			throw new BusinessException(ResourceUtil.getString("form.formula.validate.not.null", funName));
		}
		//将所有的参数字段以小数模拟计算，判断是否通过运算规则检验。
		Pattern p = Pattern.compile(fieldPatter);
		Matcher m = p.matcher(srcFormulaStr);
		StringBuffer sf = new StringBuffer();
		//找到所有的代表表单字段，[]或者{},替换为1
		Map<String,Object> valueMap = new HashMap<String,Object>();
		while(m.find())
		{
			String field = m.group();
			//将表单字段，按照小数类型放入Map中,供下面进行运算验算。
			if(!valueMap.containsKey(field))
			valueMap.put(field, FormulaUtil.getRandomValue(FieldType.DECIMAL.getKey()));//随机数字
			// Every {…} or […] token becomes 1, and each distinct token gets one random decimal
			// value.
			m.appendReplacement(sf, "1");
		}
		m.appendTail(sf);
		//获得map的必填表单字段
		set = valueMap.keySet();
		// After spaces are removed, only digits, + - * / ( ) and . may remain. Example: {a}*2+[b]
		// becomes 1*2+1, which passes.
		String tempSf = sf.toString().replaceAll(" ", "");
		boolean matchResult = Pattern.matches(patternMatch, tempSf);
		if(!matchResult){
			throw new BusinessException(ResourceUtil.getString("form.formula.validate.arithmetic", funName));
		}
		//使用fieldX作为代号进行求值传递
		Object result = null;
		Map<String,Object> formulaMap = new HashMap<String,Object>();
		int index = 0;
		//将计算式所有字段替换为代号，并传递对应的随机值
		String formulaStr = srcFormulaStr;
		for(String key:valueMap.keySet()){
			String newKey = "field"+index;
			// Each distinct token is replaced at every occurrence by field0, field1 and so on,
			// numbered in map iteration order, before evaluation.
			formulaStr = formulaStr.replace(key, newKey);
			formulaMap.put(newKey, valueMap.get(key));
			index++;
		}
		try{
			result = FormulaUtil.doResult(formulaStr, formulaMap);
		}catch(Exception e){
			throw new BusinessException(ResourceUtil.getString("form.formula.validate.arithmetic", funName));
		}
		// Evaluation errors and non-numeric results both raise the same arithmetic message; a null
		// result is accepted.
		if(result != null && !(result instanceof Number)){
			throw new BusinessException(ResourceUtil.getString("form.formula.validate.arithmetic", funName));
		}
		// The returned set is the key view of valueMap, holding each distinct field token once.
		return set;
	}

	
	/**
	 * 是看人员副岗位的角色
	 * @param memberId
	 * @param accountId
	 * @param roleNameOrId -可以为一个角色的名字，或者角色ID
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isRole4NotMianPost(Long memberId, Long accountId, String roleNameOrId)throws BusinessException{
		// An unknown or invalid member returns false.
		OrgManager orgManager = ((OrgManager)AppContext.getBean("orgManager"));
		V3xOrgMember member = orgManager.getMemberById(memberId);

		// ignore invisible member
		if (member == null || !member.isValid())
			return false;

		//roleNameOrId需要先转换成角色名称，才能区分使用角色编码还是角色id匹配
		Role_NAME roleName=null;
		try {
			// An argument naming a Role_NAME constant is matched against role codes. Anything
			// else, such as a numeric id, is matched against the role id text; that path logs the
			// enum exception at error level.
			roleName = Role_NAME.valueOf(roleNameOrId);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(),e);
		}
	
		List<MemberRole> memberRoles = new ArrayList<MemberRole>();
		List<MemberRole> memberRoles0 = orgManager.getMemberRoles(memberId, accountId);
		for (MemberRole memberRole : memberRoles0) {
			V3xOrgRole role = memberRole.getRole();
			if((roleName == null && String.valueOf(role.getId()).equals(roleNameOrId)) || (roleName!=null && roleNameOrId.equals(role.getCode()))){
				memberRoles.add(memberRole);
			}
		}
		// The member must hold at least one matching role in accountId; after that check, an admin
		// returns true.
		if (Strings.isEmpty(memberRoles))
			return false;

		// admin
		if (member.getIsAdmin())
			return true;

		// Collects the member's own department and all of its parents.
		List<V3xOrgDepartment> memberDepts = orgManager.getAllParentDepartments(member.getOrgDepartmentId());
		Set<Long> memberDeptIds = new HashSet<Long>();
		for (V3xOrgDepartment d : memberDepts)
			memberDeptIds.add(d.getId());
		memberDeptIds.add(member.getOrgDepartmentId());

		List<MemberRole> afterRemove = new ArrayList<MemberRole>();
		for (MemberRole memberRole : memberRoles) {
			// Only roles in the member's own account are considered. A role counts when it is
			// department-bound and its department is outside that chain: with the member in D
			// under P, a role bound to E counts, while one bound to P does not.
			if(Strings.equals(member.getOrgAccountId(), Long.valueOf(memberRole.getAccountId()))){
				if (memberRole.getRole().getBond() == OrgConstants.ROLE_BOND.DEPARTMENT.ordinal()
						&& !memberDeptIds.contains(memberRole.getDepartment().getId())) {
					afterRemove.add(memberRole);
				}
			}
		}

		if (Strings.isEmpty(afterRemove))
			return false;
		return true;
	}
	
	public static void main(String[] args) {

	}
	
	static class BaseFunctionCompareBySort implements Comparator<FormFormulaBaseFunction> {
		
		public int compare(FormFormulaBaseFunction o1, FormFormulaBaseFunction o2) {
			// Orders by getSort ascending; used for the lists shown by component, condition and
			// formula type.
			return o1.getSort().compareTo(o2.getSort());
		}

		private static BaseFunctionCompareBySort compare = null;
		private BaseFunctionCompareBySort(){
		}
		public static BaseFunctionCompareBySort getInstance(){
			if(compare == null){
				compare = new BaseFunctionCompareBySort();
			}
			return compare;
		}
		
	}
	
	static class BaseFunctionCompareById implements Comparator<FormFormulaBaseFunction> {

		/**
		 * Orders longest id first. Equal lengths compare as 0, and Collections.sort is stable, so
		 * such ids keep their previous relative order.
		 */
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

	//根据复制表单fieldName对应的formField把formFieldBean赋值,formBean获取为新增表
	public static FormFieldBean getFormFieldBean(String fieldName,FormBean relationFormBean,FormBean formBean){
		//把formFieldBean赋值是公式（关联表）
		FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName);
		// When fieldName is missing from formBean, starts with "b" and a relation form is given,
		// each relation table yields a prefix of "b" plus the text after the first "_" in its
		// table name. The field name minus that prefix and one separator is looked up in the
		// relation form, and the first hit wins. Example: table x_y gives prefix by, and by_z is
		// looked up as z.
		if (null==formFieldBean && fieldName.startsWith("b") && null !=relationFormBean) {
			for (FormTableBean table :relationFormBean.getTableList()) {
				String tablePrefix = "b"+Functions.substringAfter(table.getTableName(),"_");
				String realFieldName = fieldName.substring(tablePrefix.length()+1) ;
				formFieldBean = relationFormBean.getFieldBeanByName(realFieldName);
				if (null !=formFieldBean) {
					break;
				}
			}
		}
		return formFieldBean;
	}

	public static String getFieldSqlForNull(String sourceSql,FormFieldBean realformFieldBean){
		// Date and timestamp fields fall back to the epoch literal; a null field bean takes the
		// text branch at the end.
		if(realformFieldBean!=null && (realformFieldBean.getFieldType().equals(FieldType.TIMESTAMP.getKey())||realformFieldBean.getFieldType().equals(FieldType.DATETIME.getKey()))){
			if(ReportDBUtils.isSQLServerRuntime()){
				sourceSql = " isnull("+sourceSql+","+SQLSERVER_DEFAULT_DATE+") ";
			}else if(ReportDBUtils.isOracleRuntime()||ReportDBUtils.isDMSQLRuntime()){
				sourceSql = " NVL("+sourceSql+","+ORACLE_DEFAULT_DATE+") ";
			}else if(ReportDBUtils.isMySQLRuntime()){
				sourceSql = " ifnull("+sourceSql+","+MYSQL_DEFAULT_DATE+") ";
			}
		}else if(realformFieldBean!=null && realformFieldBean.getFieldType().equals(FieldType.DECIMAL.getKey())){
			if(ReportDBUtils.isSQLServerRuntime()){
				// Decimal columns fall back to 0.
				sourceSql = " isnull("+sourceSql+",0) ";
			}else if(ReportDBUtils.isOracleRuntime()||ReportDBUtils.isDMSQLRuntime()){
				sourceSql = " NVL("+sourceSql+",0) ";
			}else if(ReportDBUtils.isMySQLRuntime()){
				sourceSql = " ifnull("+sourceSql+",0) ";
			}
		}else{
			if(ReportDBUtils.isSQLServerRuntime()){
				sourceSql = " isnull("+sourceSql+",'') ";
			}else if(ReportDBUtils.isOracleRuntime()||ReportDBUtils.isDMSQLRuntime()){
				// Oracle treats '' as NULL, so the Oracle/DM text fallback is a single space.
				// Databases without a branch get sourceSql back unchanged.
				sourceSql = " NVL("+sourceSql+",' ') ";
			}else if(ReportDBUtils.isMySQLRuntime()){
				sourceSql = " ifnull("+sourceSql+",'') ";
			}
		}
		return sourceSql;
	}

}
