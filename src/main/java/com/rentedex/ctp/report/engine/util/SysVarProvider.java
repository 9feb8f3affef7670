package com.rentedex.ctp.report.engine.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.formula.enums.DataType;
import com.rentedex.ctp.common.formula.manager.FormulaManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.formula.Formula;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.manager.JoinOrgManagerDirect;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * 系统变量取值类
 */
public class SysVarProvider {
	
	/**
	 * Shared logger; getVar and getFormulaVar write failures to it before rethrowing or returning
	 * null.
	 */
	protected static final Log logger = CtpLogFactory.getLog(SysVarProvider.class);
	
	/**
	 * Filled lazily by formulaManager(); volatile lets the double-checked lock below publish the
	 * reference to other threads once it is set.
	 */
	private volatile static FormulaManager formulaManager;
	
	/**
	 * Double-checked lookup: after the first non-null bean is cached, later calls skip the lock.
	 * If AppContext returns null the field stays null and the next call tries again.
	 */
	public static FormulaManager formulaManager() {
		if(formulaManager == null) {
			synchronized (SysVarProvider.class) {
				if(formulaManager == null) {
					formulaManager = (FormulaManager)AppContext.getBean("formulaManager");
				}
			}
		}

		return formulaManager;
	}
	
	/**
	 * 系统变量与枚举的对应关系
	 * @param name
	 * @return
	 */
	public static String checkSystemvarType(String name){
		// Maps a variable name to the kind of organization entity its IDs refer to: member,
		// department, post, level or account. Any other name, including null, gives null, because
		// each test calls equals on the literal.
		String ret = null;
		if("org_currentUserId".equals(name)){
			ret ="member";
		}else if("org_currentUserDepartmentId".equals(name)||"org_currentUserSuperiorDeptId".equals(name)||"org_currentUserFirstDeptId".equals(name)
				||"org_currentUserIncludeChildDepartmentId".equals(name)||"org_currentUserIncludeChildSuperiorDeptId".equals(name)||"org_currentUserIncludeChildFirstDeptId".equals(name)
				||"org_currentUserManagerDepartmentId".equals(name)||"org_currentUserIncludeChildManagerDepartmentId".equals(name)||"org_currentUserLeaderDepartmentId".equals(name)
				||"org_currentUserIncludeChildLeaderDepartmentId".equals(name)||"org_currentUserDeputyPostDepartmentId".equals(name)||"org_currentUserIncludeChildDeputyPostDepartmentId".equals(name)
				||"org_currentUserDeptAndDeputyPostDeptId".equals(name)||"org_currentUserIncludeChildDeptAndDeputyPostDeptId".equals(name)){
			// These are the same fourteen names that isDepartment accepts, so a new department
			// variable has to be added to both lists.
			ret= "department";
		}else if("org_currentUserPostId".equals(name)){
			ret= "post";
		}else if("org_currentUserJobLevelId".equals(name)){
			ret= "level";
		}else if("org_currentUserUnitId".equals(name)||"org_currentUserIncludeChildUnitId".equals(name)){
			ret= "account";
		}
		return ret;
	} 

	/**
	 * 根据系统变量取值
	 * @param name
	 * @return
	 */
	public static Object getVar(String name) {
		// A null name throws NullPointerException inside this try, so it is logged and rethrown
		// like any other failure.
		try {
			// 常量
	    	if(name.matches("[-]?\\d+")){
	    		// Digit names such as "100000254256" or "-5" are formula IDs. They go through
	    		// getFormulaVar with no expected type, so the formula's own data type decides date
	    		// formatting. Formula failures come back as null here rather than as an exception.
	    		return getFormulaVar(name, null);
	    	}

			Class<SysVarProvider> clazz = SysVarProvider.class;
			// Any other name must match a public no-argument method of this class exactly, e.g.
			// "date_systemDate"; an unknown name makes getMethod throw NoSuchMethodException.
			Method method = clazz.getMethod(name);//调用相应的获取系统变量的方法
			// The methods are static, so the new instance is only a receiver that invoke ignores.
			// An exception thrown inside the variable method arrives wrapped in
			// InvocationTargetException.
			return method.invoke(clazz.newInstance());
		}catch (Exception e) {
			// Unknown names and failing variable methods are logged and rethrown unchecked, so
			// evaluation stops instead of silently producing null.
			logger.error("", e);
			throw new RuntimeException("" , e);
		}
	}
	
	// ----------  常量 start ----------  
	public static boolean isFormulaVar(String name) {
		// matches tests the whole string, so "12" and "-12" pass while "12a" and "" do not. The
		// pattern also accepts several leading minus signs, which getVar's own pattern does not.
		return name.matches("^(-)*\\d+");
	}
	
	public static boolean isFormulaDateVar(String name) {
		// Non-numeric names return false without touching the formula manager. A digit string too
		// large for a long makes Long.valueOf throw, and nothing catches it here.
		if(isFormulaVar(name)) {
			// 取公式y
			Formula f = formulaManager().getFormula(Long.valueOf(name));
			// The formula definition is loaded separately from its value. Only the declared data
			// type, Date or DateTime, decides the answer.
			final DataType dateType = DataType.getEnum(f.getDataType()); 
			if(DataType.Date.equals(dateType) || DataType.DateTime.equals(dateType)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 取公式的值
	 * @param systemVarName 公式id的字符串形式，如"100000254256"
	 * @return
	 */
	public static Object getFormulaVar(String systemVarName, ReportConstants.ValueType expectType) {
		try {
			// 取公式y
			Object var = formulaManager().getFormulaExpressionValueById(Long.valueOf(systemVarName));
			// A null value counts as a missing formula. The exception thrown here is caught below,
			// so the caller gets null.
			if(var == null) {
				throw new RuntimeException("formula constant not exsited,formulaId : " + systemVarName);
			}
			// With no expected type, the declared type decides: Date becomes "yyyy-MM-dd",
			// DateTime becomes "yyyy-MM-dd HH:mm", and other types are returned unchanged.
			if(expectType == null) {
				// 如果期望的var为空，表示用原始公式类型处理
				Formula f = formulaManager().getFormula(Long.valueOf(systemVarName));
				final DataType dateType = DataType.getEnum(f.getDataType()); 
				if(DataType.Date.equals(dateType)) {
					// The cast assumes a formula declared as Date evaluates to a java.util.Date;
					// any other object fails the cast and, through the catch, yields null.
					var = Datetimes.formatNoTimeZone((Date)var, "yyyy-MM-dd");
				} else if(DataType.DateTime.equals(dateType)) {
					var = Datetimes.formatNoTimeZone((Date)var, "yyyy-MM-dd HH:mm");
				}
			} else {
				// 根据期望的选取模式处理
				switch (expectType) {
				// An explicit expected type overrides the formula's declared type. The value must
				// then be a Date, or the cast fails and null is returned.
				case date:
			    	var = Datetimes.formatNoTimeZone((Date)var, "yyyy-MM-dd");
			    	break;
				case datetime:
			    	var = Datetimes.formatNoTimeZone((Date)var, "yyyy-MM-dd HH:mm");
			    	break;
				// Other expected types, such as numbers or text, leave the evaluated value as it
				// is.
				default:
					break;
				}
			}
			return var;
		} catch (Exception e) {
			// Every failure is logged and swallowed, including a non-numeric ID, a missing formula
			// or a failed cast, so callers have to handle a null result.
			logger.error("", e);
		}
		
		return null;
	}
	// ----------  常量 end ----------  
	
	
	// ----------  group ----------  
	public static boolean isOrgVar(String name) {
		// True for "org_" followed by one or more letters, digits or underscores across the whole
		// name; "org_" alone or "org_a-b" is false.
		return name.matches("^org_\\w+");
	}

	
	// ----------  单位/部门 start ----------  
	/**
	 * 是否为部门系统变量
	 * @param name
	 * @return 
	 */
	public static boolean isDepartment(String name) {
		// These fourteen names are the ones whose values are department IDs. The seven
		// "IncludeChild" ones also pass isIncludeDepartment.
		return "org_currentUserDepartmentId".equals(name) 
			|| "org_currentUserSuperiorDeptId".equals(name)
			|| "org_currentUserFirstDeptId".equals(name)
			|| "org_currentUserIncludeChildDepartmentId".equals(name)
			|| "org_currentUserIncludeChildSuperiorDeptId".equals(name)
			|| "org_currentUserIncludeChildFirstDeptId".equals(name)
			|| "org_currentUserManagerDepartmentId".equals(name) 
			|| "org_currentUserIncludeChildManagerDepartmentId".equals(name) 
			|| "org_currentUserLeaderDepartmentId".equals(name) 
			|| "org_currentUserIncludeChildLeaderDepartmentId".equals(name) 
			|| "org_currentUserDeputyPostDepartmentId".equals(name) 
			|| "org_currentUserIncludeChildDeputyPostDepartmentId".equals(name) 
			|| "org_currentUserDeptAndDeputyPostDeptId".equals(name) 
			|| "org_currentUserIncludeChildDeptAndDeputyPostDeptId".equals(name); 
	}
	
	/**
	 * 是否为包含下级的部门系统变量
	 * @param name
	 * @return 
	 */
	public static boolean isIncludeDepartment(String name) {
		// Each name here is also a key in includeChildOrgMap, which holds the unit variant as
		// well.
		return "org_currentUserIncludeChildDepartmentId".equals(name) 
			|| "org_currentUserIncludeChildSuperiorDeptId".equals(name)
			|| "org_currentUserIncludeChildFirstDeptId".equals(name)
			|| "org_currentUserIncludeChildManagerDepartmentId".equals(name) 
			|| "org_currentUserIncludeChildLeaderDepartmentId".equals(name) 
			|| "org_currentUserIncludeChildDeputyPostDepartmentId".equals(name) 
			|| "org_currentUserIncludeChildDeptAndDeputyPostDeptId".equals(name); 
	}
	
	/**
	 * Filled once by the static block below and only read afterwards through getThisOrgKey. It
	 * holds eight pairs: seven department variants and one unit variant.
	 */
	private static Map<String, String> includeChildOrgMap = new HashMap<String, String>();

	static {
		// 当前用户所属部门(包含下级部门) org_currentUserDepartmentId
		includeChildOrgMap.put("org_currentUserIncludeChildDepartmentId", "org_currentUserDepartmentId");
		// 当前用户所属上级部门(包含下级部门) org_currentUserSuperiorDeptId
		includeChildOrgMap.put("org_currentUserIncludeChildSuperiorDeptId", "org_currentUserSuperiorDeptId");
		// 当前用户所属顶级部门(包含下级部门) org_currentUserFirstDeptId
		includeChildOrgMap.put("org_currentUserIncludeChildFirstDeptId", "org_currentUserFirstDeptId");
		// 当前用户管辖部门(包含下级部门) org_currentUserManagerDepartmentId 
		includeChildOrgMap.put("org_currentUserIncludeChildManagerDepartmentId", "org_currentUserManagerDepartmentId");
		// 当前用户负责部门(包含下级部门) org_currentUserLeaderDepartmentId
		includeChildOrgMap.put("org_currentUserIncludeChildLeaderDepartmentId", "org_currentUserLeaderDepartmentId");
		// 当前用户副岗部门id(包含下级部门) org_currentUserDeputyPostDepartmentId
		includeChildOrgMap.put("org_currentUserIncludeChildDeputyPostDepartmentId", "org_currentUserDeputyPostDepartmentId");
		//当前用户所在部门和副岗所在部门(包含下级部门) org_currentUserDeptAndDeputyPostDeptId
		includeChildOrgMap.put("org_currentUserIncludeChildDeptAndDeputyPostDeptId", "org_currentUserDeptAndDeputyPostDeptId");
		// -------------
		// 当前用户所属单位(包含下级单位) org_currentUserUnitId
		includeChildOrgMap.put("org_currentUserIncludeChildUnitId", "org_currentUserUnitId");
	}
	
	/**
	 * 获取该系统变量对应非包含下级的系统参数名称
	 * @param name
	 * @return
	 * 
	 */
	public static String getThisOrgKey(String name)  {
		// Returns null for any name that is not an "IncludeChild" key, base names included:
		// "org_currentUserIncludeChildUnitId" gives "org_currentUserUnitId", but
		// "org_currentUserUnitId" gives null.
		return includeChildOrgMap.get(name);
	}
	
	/**
	 * 是否单位
	 * @param systemVarName
	 */
	public static boolean isUnit(String systemVarName) {
		// Covers both the plain unit variable and its variant that includes child units.
		return "org_currentUserUnitId".equals(systemVarName) ||
				"org_currentUserIncludeChildUnitId".equals(systemVarName)
				;
	}
	
	/**
	 * 是否包含下级单位
	 * @param systemVarName
	 * @return
	 */
	public static boolean isIncludeChildUnit(String systemVarName) {
		// Only the variant that includes child units matches; its value is a comma list of account
		// IDs.
		return "org_currentUserIncludeChildUnitId".equals(systemVarName);
	}
	// ---------- 部门/单位 ----------  

	
	// ---------- date ----------
	public static boolean isDateVar(String name) {
		// Every variable whose name starts with "date_" matches, including the date_dec_ and
		// date_time_ ones. The narrower checks below pick out the special formats.
		return name.matches("^date_\\w+");
	}
	
	public static boolean isDatetimeVar(String name) {
		// The only date variable that returns "yyyy-MM-dd HH:mm" rather than a plain date.
		return "date_dateTime_systemDateTime".equals(name);
	}
	
	public static boolean isDatepartVar(String name) {
		// These six return a single number (day of month, year, quarter or month) instead of a
		// formatted date.
		return "date_tomorrow".equals(name) || "date_yesterday".equals(name)
			|| "date_dec_thisYear".equals(name)
			|| "date_dec_thisSeason".equals(name)
			|| "date_dec_thisMonth".equals(name)
			|| "date_dec_thisDay".equals(name)
			;
	}
	
	public static boolean isTimeVar(String name) {
		// Returns "HH:mm:ss" with no date part.
		return "date_time_systemTime".equals(name);
	}
	
	/**
	 * 取星期
	 * @param fieldName 系统变量名
	 * @return 星期几（星期日为0）
	 */
	public static int weekday(String fieldName) {
		// The value comes from getVar, so fieldName may be a date variable or a formula ID; it
		// must yield a String. Int-valued variables such as date_dec_thisYear fail the cast.
		final String v = (String)SysVarProvider.getVar(fieldName);
		Calendar cal = Calendar.getInstance();
		
		final int start = cal.getFirstDayOfWeek();
		// DAY_OF_WEEK uses fixed constants from SUNDAY=1 to SATURDAY=7 whatever the first day of
		// the week is, and the original setting is put back before returning.
		cal.setFirstDayOfWeek(Calendar.SUNDAY);

		// The pattern "yyyy-MM-dd HH:mm" is 16 characters long, so a 16-character value is parsed
		// with its time. Any other length is parsed as a date only.
		if("yyyy-MM-dd HH:mm".length() == v.length()) {
			cal.setTime(Datetimes.parseNoTimeZone(v, "yyyy-MM-dd HH:mm"));
		} else {
			cal.setTime(Datetimes.parseNoTimeZone(v, "yyyy-MM-dd"));
		}
		
		// Subtracting one maps Sunday=1…Saturday=7 to 0…6; a Wednesday gives 4 - 1 = 3.
		final int weekday = cal.get(Calendar.DAY_OF_WEEK) - 1;
		
		cal.setFirstDayOfWeek(start);
		return weekday;
	}
	
	public static int day(String fieldName) {
		// Uses the same getVar lookup and length-based parsing as weekday; the result is the day
		// of the month, 1 to 31.
		final String v = (String)SysVarProvider.getVar(fieldName);
		Calendar cal = Calendar.getInstance();
		
		if("yyyy-MM-dd HH:mm".length() == v.length()) {
			cal.setTime(Datetimes.parseNoTimeZone(v, "yyyy-MM-dd HH:mm"));
		} else {
			cal.setTime(Datetimes.parseNoTimeZone(v, "yyyy-MM-dd"));
		}

		return cal.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Calendar.MONTH counts from zero, so adding one returns 1 to 12; the fifth month gives 4 + 1
	 * = 5.
	 */
	public static int month(String fieldName) {
		final String v = (String)SysVarProvider.getVar(fieldName);
		Calendar cal = Calendar.getInstance();
		
		if("yyyy-MM-dd HH:mm".length() == v.length()) {
			cal.setTime(Datetimes.parseNoTimeZone(v, "yyyy-MM-dd HH:mm"));
		} else {
			cal.setTime(Datetimes.parseNoTimeZone(v, "yyyy-MM-dd"));
		}

		return cal.get(Calendar.MONTH) + 1;
	}
	
	/**
	 * Same parsing as above; returns the full calendar year of the resolved value.
	 */
	public static int year(String fieldName) {
		final String v = (String)SysVarProvider.getVar(fieldName);
		Calendar cal = Calendar.getInstance();
		
		if("yyyy-MM-dd HH:mm".length() == v.length()) {
			cal.setTime(Datetimes.parseNoTimeZone(v, "yyyy-MM-dd HH:mm"));
		} else {
			cal.setTime(Datetimes.parseNoTimeZone(v, "yyyy-MM-dd"));
		}

		return cal.get(Calendar.YEAR);
	}
	

	// 本周 
	public static String date_firstDay4ThisWeek() {
		// The weekday that starts a week is decided by Datetimes.getFirstDayInWeek. Only the date
		// part is formatted.
		Date firstDayInWeek = Datetimes.getFirstDayInWeek(new Date());
		return Datetimes.formatNoTimeZone(firstDayInWeek, "yyyy-MM-dd");
	}	
	// 本周
	public static String date_lastDay4ThisWeek() {
		Date lastDayInWeek = Datetimes.getLastDayInWeek(new Date());
		return Datetimes.formatNoTimeZone(lastDayInWeek, "yyyy-MM-dd");
	}	
	
	// 本月
	public static String date_firstDay4ThisMonth() {
		// 设置为本月1号
		final Calendar cal = Calendar.getInstance();
		// Moving to day 1 keeps the current month and year. The time of day stays on the Calendar
		// but the format drops it.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		
		
		return Datetimes.formatNoTimeZone(cal.getTime(), "yyyy-MM-dd");
	}	
	
	// 本月
	public static String date_lastDay4ThisMonth() {
		// The order is day 1, then plus one month, then minus one day. Adding a month to day 31
		// directly could clamp into the wrong month. For month 12, the month step rolls into the
		// next year and the day step brings it back to day 31 of month 12.
		final Calendar cal = Calendar.getInstance();
	
		// 把日期设置为当月第一天
		cal.set(Calendar.DAY_OF_MONTH, 1);// M月1日
		// 把日期设置为本月最后一天
		cal.add(Calendar.MONTH, 1);// M月底
		cal.add(Calendar.DAY_OF_MONTH, -1);// M月底最后一天

		// 日期输出格式
		return Datetimes.formatNoTimeZone(cal.getTime(), "yyyy-MM-dd");
	}	

	// 本季节
	public static String date_firstDay4ThisSeason() {
		// The quarter bounds come from Datetimes, based on the current date.
		Date firstDayInWeek = Datetimes.getFirstDayInSeason(new Date());
		return Datetimes.formatNoTimeZone(firstDayInWeek, "yyyy-MM-dd");
	}	
	// 本季节
	public static String date_lastDay4ThisSeason() {
		Date firstDayInWeek = Datetimes.getLastDayInSeason(new Date());
		return Datetimes.formatNoTimeZone(firstDayInWeek, "yyyy-MM-dd");
	}

	// 今年
	public static String date_firstDay4ThisYear() {
		Date firstDayInWeek = Datetimes.getFirstDayInYear(new Date());
		return Datetimes.formatNoTimeZone(firstDayInWeek, "yyyy-MM-dd");
	}
	
	// 今年
	public static String date_lastDay4ThisYear() {
		Date firstDayInWeek = Datetimes.getLastDayInYear(new Date());
		return Datetimes.formatNoTimeZone(firstDayInWeek, "yyyy-MM-dd");
	}

	// 上周第一天
	public static String date_firstDay4PreviousWeek() {
		// The week containing the day seven days back is treated as the previous week. Its bounds
		// come from the same Datetimes helpers used for the current week.
		Date preDate = Datetimes.addDate(new Date(), -7); // 上周
		Date firstDayInWeek = Datetimes.getFirstDayInWeek(preDate);
		return Datetimes.formatNoTimeZone(firstDayInWeek, "yyyy-MM-dd");
	}

	// 上周最后一天
	public static String date_lastDay44PreviousWeek() {
		// getVar finds variables by exact method name, so a report has to use this spelling to
		// reach this value.
		Date preDate = Datetimes.addDate(new Date(), -7); // 上周
		Date lastDayInWeek = Datetimes.getLastDayInWeek(preDate);
		return Datetimes.formatNoTimeZone(lastDayInWeek, "yyyy-MM-dd");
	}

	// 上月
	public static String date_firstDay4PreviousMonth() {
		final Calendar cal = Calendar.getInstance();

		// Moving to day 1 before subtracting a month keeps the day from clamping: from day 31, the
		// result is day 1 of the previous month.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MONTH, -1);// 月份减一
		return Datetimes.formatNoTimeZone(cal.getTime(), "yyyy-MM-dd");
	}

	// 上月
	public static String date_lastDay4PreviousMonth() {
		// Day 1 of this month minus one day is the last day of the previous month. This handles
		// month lengths and, in the first month, rolls back into the previous year.
		final Calendar cal = Calendar.getInstance();

		// 设置为1号,当前日期既为本月第一天
		cal.set(Calendar.DAY_OF_MONTH, 1);

		// 减一天，返回上月最后一天日期
		cal.add(Calendar.DATE, -1);

		return Datetimes.formatNoTimeZone(cal.getTime(), "yyyy-MM-dd");
	}

	// 上季节
	public static String date_firstDay4PreviousSeason() {
		// The date three months back serves as a point inside the previous quarter, and Datetimes
		// then gives that quarter's bounds.
		Date preDate = Datetimes.addMonth(new Date(), -3); // 上季度
		Date firstDayInWeek = Datetimes.getFirstDayInSeason(preDate);
		return Datetimes.formatNoTimeZone(firstDayInWeek, "yyyy-MM-dd");
	}

	// 上季节
	public static String date_lastDay4PreviousSeason() {
		Date preDate = Datetimes.addMonth(new Date(), -3); // 上季度
		Date firstDayInWeek = Datetimes.getLastDayInSeason(preDate);
		return Datetimes.formatNoTimeZone(firstDayInWeek, "yyyy-MM-dd");
	}

	// 上年
	public static String date_firstDay4PreviousYear() {
		// The date one year back serves as a point inside the previous year, and Datetimes gives
		// that year's first and last day.
		Date preDate = Datetimes.addYear(new Date(), -1); // 上年度
		Date firstDayInWeek = Datetimes.getFirstDayInYear(preDate);
		return Datetimes.formatNoTimeZone(firstDayInWeek, "yyyy-MM-dd");
	}

	// 上年
	public static String date_lastDay4PreviousYear() {
		Date preDate = Datetimes.addYear(new Date(), -1); // 上年度
		Date firstDayInWeek = Datetimes.getLastDayInYear(preDate);
		return Datetimes.formatNoTimeZone(firstDayInWeek, "yyyy-MM-dd");
	}
	
	
	//本年
	public static int date_dec_thisYear() {
		// Returns an int, so getVar yields an Integer. isDatepartVar lists this name among the
		// numeric date parts.
		return DateUtil.getYear();
	}
	
    //本季
	public static int date_dec_thisSeason() {
		// The month from date_dec_thisMonth counts from 1. Subtracting one lines it up with
		// Calendar's zero-based constants: the fifth month becomes 4, which is Calendar.MAY,
		// giving quarter 2.
		int month = date_dec_thisMonth() - 1;
		switch (month) {
			case Calendar.JANUARY:
			case Calendar.FEBRUARY:
			case Calendar.MARCH:
				return 1;
			case Calendar.APRIL:
			case Calendar.MAY:
			case Calendar.JUNE:
				return 2;
			case Calendar.JULY:
			case Calendar.AUGUST:
			case Calendar.SEPTEMBER:
				return 3;
			case Calendar.OCTOBER:
			case Calendar.NOVEMBER:
			case Calendar.DECEMBER:
				return 4;
			// Any value outside 0 to 11 falls back to quarter 1.
			default:
				return 1;
		}
	}
	//本月
	public static int date_dec_thisMonth() {
		// Month of the current date as an int from DateUtil; date_dec_thisSeason builds on this
		// value.
		return DateUtil.getMonth();
	}
	
	//本日
	public static int date_dec_thisDay() {
		// Day of the month of the current date as an int from DateUtil.
		return DateUtil.getDay();
	}
	
	//系统日期
	public static String date_systemDate() {
		// Current date with no time part, in the "yyyy-MM-dd" form that weekday, day, month and
		// year can parse.
		return Datetimes.formatNoTimeZone(new Date(), "yyyy-MM-dd");
	}
	
	// 当前时间
	public static String date_dateTime_systemDateTime() {
		// The 16-character form that weekday and the related methods parse with its time;
		// isDatetimeVar marks it.
		return Datetimes.formatNoTimeZone(new Date(), "yyyy-MM-dd HH:mm");
	}
	//当前时间
	public static String date_time_systemTime() {
		// Time only, down to seconds, unlike the minute precision of date_dateTime_systemDateTime.
		return Datetimes.formatNoTimeZone(new Date(), "HH:mm:ss");
	}
	
	
	// 下周
	public static String date_firstDay4NextWeek() {
		// The week containing the day seven days ahead is treated as the next week.
		Date preDate = Datetimes.addDate(new Date(), 7); // 下周
		Date firstDayInWeek = Datetimes.getFirstDayInWeek(preDate);
		return Datetimes.formatNoTimeZone(firstDayInWeek, "yyyy-MM-dd");
	}	
	public static String date_lastDay4NextWeek() {
		Date preDate = Datetimes.addDate(new Date(), 7); // 下周
		Date lastDayInWeek = Datetimes.getLastDayInWeek(preDate);
		return Datetimes.formatNoTimeZone(lastDayInWeek, "yyyy-MM-dd");
	}	
	
	// 下月
	public static String date_firstDay4NextMonth() {
		final Calendar cal = Calendar.getInstance();
		
		// Day 1 first, so adding a month cannot clamp; the result is day 1 of the following month,
		// in the next year when run in month 12.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MONTH, 1); // 月份加一
		return Datetimes.formatNoTimeZone(cal.getTime(), "yyyy-MM-dd");
	}
	
	// 下一个月最有一天
	public static String date_lastDay4NextMonth() {
		// Day 1, plus two months, minus one day gives the last day of next month: from month 11,
		// two months ahead is month 1 of the next year, and one day back is the last day of month
		// 12.
		final Calendar cal = Calendar.getInstance();

		cal.set(Calendar.DAY_OF_MONTH, 1);// 设为第一天
		cal.add(Calendar.MONTH, 2); // 月份加二
		cal.add(Calendar.DAY_OF_MONTH, -1);// M月底最后一天
		return Datetimes.formatNoTimeZone(cal.getTime(), "yyyy-MM-dd");
	}
	
	// 下季节
	public static String date_firstDay4NextSeason() {
		// The date three months ahead serves as a point inside the next quarter.
		Date preDate = Datetimes.addMonth(new Date(), 3); // 下季度
		Date firstDayInWeek = Datetimes.getFirstDayInSeason(preDate);
		return Datetimes.formatNoTimeZone(firstDayInWeek, "yyyy-MM-dd");
	}	
	// 下季节
	public static String date_lastDay4NextSeason() {
		Date preDate = Datetimes.addMonth(new Date(), 3); // 下季度
		Date lastDayInWeek = Datetimes.getLastDayInSeason(preDate);
		return Datetimes.formatNoTimeZone(lastDayInWeek, "yyyy-MM-dd");
	}
	
	// 下一年
	public static String date_firstDay4NextYear() {
		// The date one year ahead serves as a point inside the next year, and Datetimes gives its
		// first and last day.
		Date preDate = Datetimes.addYear(new Date(), 1); // 下一年
		Date firstDayInWeek = Datetimes.getFirstDayInYear(preDate);
		return Datetimes.formatNoTimeZone(firstDayInWeek, "yyyy-MM-dd");
	}	
	// 下一年
	public static String date_lastDay4NextYear() {
		Date preDate = Datetimes.addYear(new Date(), 1); // 下一年
		Date firstDayInWeek = Datetimes.getLastDayInYear(preDate);
		return Datetimes.formatNoTimeZone(firstDayInWeek, "yyyy-MM-dd");
	}
	
	// 昨天的开始时间yyyy-MM-dd HH:mm:ss
	public static String date_startTmie4Yesterday() {
		// Only the Date returned by addDate is changed. The setters work in the default time zone,
		// and milliseconds are left as they are, which the seconds-precision format hides.
		Date day = Datetimes.addDate(new Date(), -1); // 昨天
		day.setHours(0);
		day.setMinutes(0);
		day.setSeconds(0);
		return Datetimes.formatNoTimeZone(day, "yyyy-MM-dd HH:mm:ss");
	}
	// 昨天的结束时间yyyy-MM-dd HH:mm:ss
	public static String date_endTmie4Yesterday() {
		// The end of yesterday is 23:59:59 at seconds precision, matching the format used for the
		// start value.
		Date day = Datetimes.addDate(new Date(), -1); // 昨天
		day.setHours(23);
		day.setMinutes(59);
		day.setSeconds(59);
		return Datetimes.formatNoTimeZone(day, "yyyy-MM-dd HH:mm:ss");
	}
	// 明天的开始时间yyyy-MM-dd HH:mm:ss
	public static String date_startTmie4Tomorrow() {
		// Same construction as the start of yesterday, one day forward.
		Date day = Datetimes.addDate(new Date(), 1); // 明天
		day.setHours(0);
		day.setMinutes(0);
		day.setSeconds(0);
		return Datetimes.formatNoTimeZone(day, "yyyy-MM-dd HH:mm:ss");
	}
	
	// 明天的结束时间yyyy-MM-dd HH:mm:ss
	public static String date_endTmie4Tomorrow() {
		// Same construction as the end of yesterday, one day forward.
		Date day = Datetimes.addDate(new Date(), 1); // 明天
		day.setHours(23);
		day.setMinutes(59);
		day.setSeconds(59);
		return Datetimes.formatNoTimeZone(day, "yyyy-MM-dd HH:mm:ss");
	}
	
	//明天
	public static String date_tomorrow() {
		// Returns only tomorrow's day of the month as text; on the last day of a month this gives
		// "1".
		Date day = Datetimes.addDate(new Date(), 1); // 明天
		return String.valueOf(DateUtil.getDay(day));
	}
	
	// 昨天
	public static String date_yesterday() {
		// Day of the month of yesterday as text; on day 1 of a month this gives the previous
		// month's last day number.
		Date day = Datetimes.addDate(new Date(), -1); // 昨天
		return String.valueOf(DateUtil.getDay(day));
	}
	// ---------- date ----------
	

	/**
	 * org_currentUserId 当前用户ID
	 * @return
	 */
	public static String org_currentUserId() {
		// Returns "" rather than null when no user is bound to the request context.
		User currentUser = AppContext.getCurrentUser();
		if (currentUser == null) {
			return "";
		}
		return String.valueOf(currentUser.getId());
	}

	/**
	 * org_currentUserDeptManagerId 当前用户所属部门的部门主管ID
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserDeptManagerId() throws BusinessException {
		// An empty department ID, meaning no current department, gives null. Otherwise the members
		// holding the department-manager role are comma-joined and the leading comma is cut:
		// members 11 and 12 give ",11,12", then "11,12". With no such members the result is null.
		String depId = org_currentUserDepartmentId().toString();
		if(StringUtils.isNotEmpty(depId)) {
			OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
			StringBuilder sb = new StringBuilder();
			
			final List<V3xOrgMember> members = orgManager.getMembersByRole(Long.valueOf(depId), OrgConstants.Role_NAME.DepManager.name());
			for(V3xOrgMember mem : members) {
				sb.append(",").append(mem.getId());
			}
			if(sb.length() > 0) {
				return sb.substring(1);
			}
			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * org_currentUserSuperiorDeptManagerId 当前用户所属部门的上级部门的部门主管ID
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserSuperiorDeptManagerId() throws BusinessException {
		// Same as org_currentUserDeptManagerId, but the role lookup runs on the superior
		// department from getSuperiorDept.
		String depId1 = org_currentUserSuperiorDeptId().toString();
		if(StringUtils.isNotEmpty(depId1)) {
			OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
			StringBuilder sb = new StringBuilder();
			
			final List<V3xOrgMember> members = orgManager.getMembersByRole(Long.valueOf(depId1), OrgConstants.Role_NAME.DepManager.name());
			for(V3xOrgMember mem : members) {
				sb.append(",").append(mem.getId());
			}
			if(sb.length() > 0) {
				return sb.substring(1);
			}
			
			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * org_currentUserDepartmentId 当前用户所属部门ID
	 * @return
	 * @throws BusinessException 
	 */
	public static String org_currentUserDepartmentId() throws BusinessException {
		// Returns "" when getCurrentDept finds no department.
		V3xOrgDepartment dept = getCurrentDept();
		String deptId = "";
		if(dept != null){
			deptId = dept.getId().toString();
		}
		return deptId;
	}
	
	/**
	 * Finds the current user's department. If the logged-in account differs from the member's home
	 * account, the department comes from the member's concurrent post in that account, or null if
	 * there is none. Otherwise it is the member's home department. Post and level are resolved the
	 * same way below.
	 */
	private static V3xOrgDepartment getCurrentDept() throws BusinessException{
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
		if(member==null){
			return null;
		}else if(AppContext.currentAccountId()!=member.getOrgAccountId()){
			MemberPost post = getconcurrentPost(member);
			if(post!=null){
				return orgManager.getDepartmentById(post.getDepId());
			}else{
				return null;
			}
		}else{
			return orgManager.getDepartmentById(member.getOrgDepartmentId());
		}
	}
	
	/**
	 * Reverses the list obtained from the member, then returns the first entry whose account
	 * matches the current account, or null when none does.
	 */
	public static MemberPost getconcurrentPost(V3xOrgMember member){
		
		List<MemberPost> concurrentPosts = member.getConcurrent_post();
		MemberPost retVal = null;
		if(concurrentPosts != null && !concurrentPosts.isEmpty()){
			Collections.reverse(concurrentPosts);
		}
		for (MemberPost post : concurrentPosts) {
			if(post.getOrgAccountId()==AppContext.currentAccountId()){
				retVal = post;
				break;
			}
		}
		return retVal;
	}

	/**
	 * org_currentUserPost 当前用户所担任岗位的名称（返回值的数据类型为CHAR）
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserPost() throws BusinessException {
		// Post name via getCurrentPost; "" when no post is found.
		V3xOrgPost post = getCurrentPost();
		String postName = "";
		if(null != post){
			postName = post.getName();
		}
		return postName;
	}
	/**
	 * Post code via getCurrentPost; "" when no post is found.
	 */
	public static String org_currentUserPostCode() throws BusinessException{
		V3xOrgPost post = getCurrentPost();
		String postCode = "";
		if(post != null){
			postCode = post.getCode();
		}
		return postCode;
	}

	/**
	 * org_currentUserPostId 当前用户所担任岗位的ID
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserPostId() throws BusinessException {
		// Post ID as text; checkSystemvarType classifies this variable as "post".
		V3xOrgPost post = getCurrentPost();
		String postId = "";
		if(null != post){
			postId = post.getId().toString();
		}
		return postId;
	}
	
	/**
	 * Chooses between the concurrent post and the home post by the same account comparison as
	 * getCurrentDept.
	 */
	private static V3xOrgPost getCurrentPost() throws BusinessException{
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
		if(member==null){
			return null;
		}else if(AppContext.currentAccountId()!=member.getOrgAccountId()){
			MemberPost post = getconcurrentPost(member);
			if(post!=null){
				return orgManager.getPostById(post.getPostId());
			}else{
				return null;
			}
		}else{
			return orgManager.getPostById(member.getOrgPostId());
		}
	}

	/**
	 * org_currentUserJobLevel 当前用户所具有职务级别的名称（返回值的数据类型为CHAR）",
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserJobLevel() throws BusinessException {
		// Level name via getCurrentLevel; "" when none.
		String levelName = "";
		V3xOrgLevel level = getCurrentLevel();
		if(null != level){
			levelName = level.getName();
		}
		return levelName;
	}

	/**
	 * org_currentUserJobLevelId 当前用户所具有职务级别的ID
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserJobLevelId() throws BusinessException {
		// Level ID as text; checkSystemvarType classifies this variable as "level".
		String levelId = "";
		V3xOrgLevel level = getCurrentLevel();
		if(null != level){
			levelId = level.getId().toString();
		}
		return levelId;
	}
	/**
	 * 获取当前职务级别
	 * @return
	 */
	private static V3xOrgLevel getCurrentLevel() throws BusinessException{
		// Resolves the level by the same rule as getCurrentDept: the concurrent post's level in a
		// foreign account, the member's own level otherwise.
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
		if(member==null){
			return null;
		}else if(AppContext.currentAccountId()!=member.getOrgAccountId()){
			MemberPost post = getconcurrentPost(member);
			if(post!=null){
				return  orgManager.getLevelById(post.getLevelId());
			}else{
				return null;
			}
		}else{
			return  orgManager.getLevelById(member.getOrgLevelId());
		}
	}

	/**
	 * org_currentUserUnit 当前登陆人员所属单位的名称（返回值的数据类型为CHAR）",
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserUnit() throws BusinessException {
		// Name of the account the user is logged into, which can be a concurrent account rather
		// than the home account.
		V3xOrgAccount account = getCurrentUnit();
		String accountName = "";
		if(account != null){
			accountName = account.getName();
		}
		return accountName;
	}
	
	/**
	 * org_currentUserUnitCode 当前登录人员所属单位代码
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserUnitCode() throws BusinessException {
		// Code of the logged-in account; "" when there is no user or account.
		V3xOrgAccount account = getCurrentUnit();
		String accountCode = "";
		if(account != null){
			accountCode = account.getCode();
		}
		return accountCode;
	}

	/**
	 * org_currentUserUnitId 当前登陆人员所属单位的ID",
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserUnitId() throws BusinessException {
		// ID of the logged-in account; checkSystemvarType classifies it as "account".
		V3xOrgAccount account = getCurrentUnit();
		String accountId = "";
		if(account != null){
			accountId = account.getId().toString();
		}
		return accountId;
	}
	
	private static V3xOrgAccount getCurrentUnit() throws BusinessException{
		// Uses the User's login account, not the member's home account, so a user logged into a
		// concurrent account gets that account.
		User user = AppContext.getCurrentUser();
		if (user == null) {
			return null;
		}
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		// 单位
		return  orgManager.getAccountById(user.getLoginAccount());	
	}

	/**
	 * org_currentUserCode 当前登录人员人员代码",
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserCode() throws BusinessException { 
		// Null when there is no user, "" when the member record is missing, otherwise the member's
		// code.
		User currentUser = AppContext.getCurrentUser();
		if (currentUser == null) {
			return null;
		}

		// 登录人员
		String memberCode = "";
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		V3xOrgMember member = orgManager.getMemberById(currentUser.getId());
		if(member != null){
			memberCode = member.getCode();
		}
		
		return memberCode;
	}
	
	/**
	 * org_currentUserTrueName 当前登录人员真实姓名",
	 * 
	 * @return
	 */
	public static String org_currentUserTrueName() { 
		// Null rather than "" when there is no user.
		User currentUser = AppContext.getCurrentUser();
		if (currentUser == null) {
			return null;
		}
		return currentUser.getName();
	}
	
	/**
	 * org_currentUserLoginName 当前登录人员登录名称",
	 * 
	 * @return
	 */
	public static String org_currentUserLoginName() { 
		// Null rather than "" when there is no user; the login name comes straight from the User
		// object.
		User currentUser = AppContext.getCurrentUser();
		if (currentUser == null) {
			return null;
		}
		return currentUser.getLoginName();
	}
	
	/**
	 * org_currentUserState 当前登录人员人员状态",
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserState() throws BusinessException { 
		// The enum item's show value is a resource key, which ResourceUtil turns into display
		// text.
		String memberState = "";
		CtpEnumItem memberTypeItem = getCurrentOrgMeta("org.metadata.member_state.label");
		if(memberTypeItem != null){
			memberState = ResourceUtil.getString(memberTypeItem.getShowvalue());
		}
		return memberState;
	}

	/**
	 * org_currentUserType 当前登陆人员人员类别",
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserType() throws BusinessException { 
		String memberType = "";
		// Same enum lookup as org_currentUserState, using the member-type category.
		CtpEnumItem memberTypeItem = getCurrentOrgMeta("org.metadata.member_type.label");
		if(memberTypeItem != null){
			memberType = ResourceUtil.getString(memberTypeItem.getShowvalue());
		}
		return memberType;
	}
	
	private static CtpEnumItem getCurrentOrgMeta(String metaName) throws BusinessException{
		// 用户信息
		User user = AppContext.getCurrentUser();
		// No user or a blank category name gives null before any bean is fetched.
		if (user == null || Strings.isBlank(metaName)) {
			return null;
		}
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		EnumManager enumManager = (EnumManager) AppContext.getBean("enumManagerNew");
		Map<String, CtpEnumBean> orgMeta = enumManager.getEnumMapByCategory(ModuleType.organization);
		String itemValue = "0";
		// The member field is chosen by substring: a name containing "type" reads the member type
		// and one containing "state" reads the state, checked in that order. Anything else uses
		// "0".
		if(metaName.contains("type")){
			itemValue = orgManager.getMemberById(user.getId()).getType().toString();
		}else if(metaName.contains("state")){
			itemValue = orgManager.getMemberById(user.getId()).getState().toString();
		}
		// The category is found by its full name in the organization enum map, and the item by the
		// member's value as text.
		return orgMeta.get(metaName).getItem(itemValue);
	}

	/**
	 * org_currentUserDepartment 当前用户所属部门的名称（返回值的数据类型为CHAR）",
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserDepartment() throws BusinessException {
		// Department name from getCurrentDept; "" when none.
		V3xOrgDepartment dept = getCurrentDept();
		String deptName = "";
		if(dept != null){
			deptName = dept.getName();
		}
		return deptName;
	}
	
	/**
	 * org_currentUserDepartmentCode 当前用户所属部门代码
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserDepartmentCode() throws BusinessException {
		// Department code from getCurrentDept; "" when none.
		V3xOrgDepartment dept = getCurrentDept();
		String deptCode = "";
		if(dept != null){
			deptCode = dept.getCode();
		}
		return deptCode;
	}

	/**
	 * org_currentUserIncludeChildDepartmentId 当前用户所属部门及其部门下面所有下级部门的ID",
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserIncludeChildDepartmentId() throws BusinessException {
		// With a department, the result is its ID followed by the IDs getChildDepartments returns,
		// e.g. "5,6,7"; with none, it is "".
		String deptStr = null;
		V3xOrgDepartment dept = getCurrentDept();
		if(dept != null) {
			deptStr = getChildDepartments(dept.getId());
		} else {
			deptStr = "";
		}
		return deptStr;
	}
	
	/**
	 * org_currentUserIncludeChildUnitId 当前登陆人员所属单位及其单位下面所有下级单位的ID",
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserIncludeChildUnitId() throws BusinessException {
		// No user gives null, while a user without a resolvable account throws.
		User user = AppContext.getCurrentUser();
		if (user == null) {
			return null;
		}
		
		V3xOrgAccount account = getCurrentUnit();
		if(account == null) {
			throw new BusinessException("获取不到当前登录人员及单位信息!");
		}
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		// 获取子账号
		final List<V3xOrgAccount> accountList =  orgManager.getChildAccount(account.getId(), false);
		StringBuilder accounts = new StringBuilder();
		// The account's own ID comes first, then each child ID with a trailing comma that is
		// trimmed afterwards: account 7 with children 8 and 9 gives "7,8,9".
		accounts.append(account.getId()).append(",");
		if(accountList != null) {
			for (V3xOrgAccount v3xOrgAccount : accountList) {
				accounts.append(v3xOrgAccount.getId()).append(",");
			}
		} 
		if (accounts.length() > 0) {
			accounts.deleteCharAt(accounts.length() - 1);
			return accounts.toString();
		}

		return null;
	}
	
	/**
	 * org_currentUserManagerDepartmentId 当前用户所管辖的部门ID
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserManagerDepartmentId() throws BusinessException {
		// Each managed department ID gets "|1" after it: departments 5 and 6 give "5|1,6|1". With
		// none, or no user, the result is null.
		List<V3xOrgDepartment> deptList = getDeptsByManager();
		StringBuilder depts = new StringBuilder();
		
		if (deptList != null) {
			for (V3xOrgDepartment dept : deptList) {
				depts.append(dept.getId()).append("|1").append(",");
			}
		}
		if (depts.length() > 0) {
			return depts.deleteCharAt(depts.length() - 1).toString();
		}
		
		return null;
	}

	/**
	 * org_currentUserIncludeChildManagerDepartmentId 当前用户所管辖的部门及其部门下面所有下级部门的ID",
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserIncludeChildManagerDepartmentId() throws BusinessException {
		// For each managed department, its ID and child IDs are appended with no "|1" suffix. IDs
		// are not deduplicated, so overlapping subtrees repeat IDs.
		List<V3xOrgDepartment> deptList = getDeptsByManager();
		StringBuilder depts = new StringBuilder();
		
		if (deptList != null) {
			for (V3xOrgDepartment dept : deptList) {
				String childs = getChildDepartments(dept.getId());
				if(childs != null) {
					depts.append(childs).append(",");
				}
			}
		}
		if (depts.length() > 0) {
			return depts.deleteCharAt(depts.length() - 1).toString();
		}
	
		return null;
	}
	
	/**
	 * 取当前人员担任部门主管的部门
	 * @return
	 * @throws BusinessException 
	 */
	private static List<V3xOrgDepartment> getDeptsByManager() throws BusinessException {
		// Null when there is no user; the query is limited to the user's login account.
		User user = AppContext.getCurrentUser();
		if (user == null) {
			return null;
		}
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		return  orgManager.getDeptsByManager(user.getId(), user.getLoginAccount());
	}
	
	/**
	 * org_currentUserLeaderDepartmentId 当前用户所负责的部门
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserLeaderDepartmentId() throws BusinessException {
		// Same format as the managed-department variable ("5|1,6|1"), built from the departments
		// the user leads.
		List<V3xOrgDepartment> deptList = getDeptsByLeader();
		StringBuilder depts = new StringBuilder();
		
		if (deptList != null) {
			for (V3xOrgDepartment dept : deptList) {
				depts.append(dept.getId()).append("|1").append(",");
			}
		}
		if (depts.length() > 0) {
			return depts.deleteCharAt(depts.length() - 1).toString();
		}
		
		return null;
	}

	/**
	 * org_currentUserIncludeChildLeaderDepartmentId 当前用户所负责的部门及其部门下面所有下级部门的ID",
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserIncludeChildLeaderDepartmentId() throws BusinessException {
		// Same subtree joining as the managed variant, over the departments the user leads;
		// duplicates are kept.
		List<V3xOrgDepartment> deptList = getDeptsByLeader();
		StringBuilder depts = new StringBuilder();

		if (deptList != null) {
			for (V3xOrgDepartment dept : deptList) {
				String childs = getChildDepartments(dept.getId());
				if(childs != null) {
					depts.append(childs).append(",");
				}
			}
		}
		if (depts.length() > 0) {
			return depts.deleteCharAt(depts.length() - 1).toString();
		}

		return null;
	}
	
	/**
	 * 取当前人员担任部门负责人的部门
	 * @return
	 * @throws BusinessException
	 */
	private static List<V3xOrgDepartment> getDeptsByLeader() throws BusinessException {
		// Null when there is no user; departments the user leads within the login account.
		User user = AppContext.getCurrentUser();
		if (user == null) {
			return null;
		}
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		return orgManager.getDeptsByDeptLeader(user.getId(), user.getLoginAccount());
	}
	
	/**
	 * Builds "id,child,child…" such as "5,6,7". A null id adds no leading ID, and null is returned
	 * only when nothing was appended.
	 */
	private static String getChildDepartments(Long id) throws BusinessException {
		StringBuilder deptId = new StringBuilder();
		if (id != null) {
			deptId.append(id);
		}
		// 取子部门
		OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
		List<V3xOrgDepartment> childDepts = orgManager.getChildDepartments(id, false);
		if (childDepts != null) {
			for (V3xOrgDepartment v3xOrgDepartment : childDepts) {
				deptId.append(",").append(v3xOrgDepartment.getId());
			}
		} 
		if (deptId.length() > 0) {
			return deptId.toString(); 
		}
		
		return null;
	}
	
	/**
	 * Deputy-post departments, each followed by "|1": posts in departments 9 and 10 give
	 * "9|1,10|1". No deputy posts gives null.
	 */
	public static String org_currentUserDeputyPostDepartmentId() throws BusinessException{
		StringBuilder deptId = new StringBuilder();
		List<MemberPost> second_post = getCurrentDeputyPost();
		for (MemberPost post : second_post) {
			deptId.append(post.getDepId().toString()).append("|1").append(",");
		}
		if(deptId.length() > 0){
			return deptId.substring(0,deptId.length()-1);
		}
		return null;
	}
	
	/**
	 * For each deputy post, its department subtree is appended with no "|1" suffix; no deputy
	 * posts gives null.
	 */
	public static String org_currentUserIncludeChildDeputyPostDepartmentId() throws BusinessException{
		StringBuilder deptId = new StringBuilder();
		List<MemberPost> second_post = getCurrentDeputyPost();
		for (MemberPost post : second_post) {
			deptId.append(getChildDepartments(post.getDepId())).append(",");
		}
		if(deptId.length() > 0){
			return deptId.substring(0,deptId.length()-1);
		}
		return null;
	}
	
	/**
	 * The current department comes first as "id|1", then the deputy list: department 5 with deputy
	 * "9|1" gives "5|1,9|1". With neither, the result is "".
	 */
	public static String org_currentUserDeptAndDeputyPostDeptId() throws BusinessException{
		StringBuilder deptId = new StringBuilder();
		V3xOrgDepartment dept = getCurrentDept();
		if(dept != null) {
			deptId.append(dept.getId()).append("|1").append(",");
		}
		// The deputy list is computed twice, once for the null check and once to append.
		if(org_currentUserDeputyPostDepartmentId()!=null){
			deptId.append(org_currentUserDeputyPostDepartmentId());
		}
		if(deptId.toString().endsWith(",")){
			return deptId.toString().substring(0,deptId.toString().length()-1);
		}
		return deptId.toString();
	}
	
	/**
	 * A deputy id is skipped when it is already one of the ids in currDept.
	 */
	public static String org_currentUserIncludeChildDeptAndDeputyPostDeptId() throws BusinessException{
		String currDept = String.valueOf(org_currentUserIncludeChildDepartmentId());
		String deputyDept ="";
		if(org_currentUserIncludeChildDeputyPostDepartmentId()!=null){
			deputyDept = String.valueOf(org_currentUserIncludeChildDeputyPostDepartmentId());
		}
		if(Strings.isBlank(deputyDept)){
			return currDept;
		}
		String[] deputyArray = deputyDept.split(",");
		StringBuilder deptId = new StringBuilder();
		deptId.append(currDept);
		// The current list is wrapped in commas so that "12" cannot match inside "112". For
		// example, current "5,6" and deputy "6,9" give "5,6,9".
		String currList = "," + currDept + ",";
		for (String one : deputyArray) {
			if(currList.indexOf("," + one + ",")<0){
				// With an empty current list, no leading comma is written before the first deputy
				// ID.
				if(deptId.length()>0){
					deptId.append(",");
				}
				deptId.append(one);
			}
		}
		return deptId.toString();
	}
	
	/**
	 * 获取当前用户在当前单位的副岗
	 * @return
	 * @throws BusinessException 
	 */
	public static List<MemberPost> getCurrentDeputyPost() throws BusinessException{
		// No concurrent posts, or a login into the home account, returns the member's second
		// posts. Otherwise the concurrent posts in the current account are collected and reversed,
		// the first is dropped, and the rest count as deputy posts.
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
		List<MemberPost> concurrentpost = member.getConcurrent_post();
		List<MemberPost> second_post = member.getSecond_post();
		if(concurrentpost.isEmpty()){
			return second_post;
		}
		if(AppContext.currentAccountId()==member.getOrgAccountId()){
			return second_post;
		}
		List<MemberPost> resultPost = new LinkedList<MemberPost>();
		for (MemberPost post : concurrentpost) {
			if(post.getOrgAccountId()==AppContext.currentAccountId()){
				resultPost.add(post);
			}
		}
		Collections.reverse(resultPost);
		if(!resultPost.isEmpty()){
			resultPost.remove(0);
		}
		return resultPost;
	}
	
	/**
	 * A department whose superior is its own account is top-level and is returned as its own
	 * superior; otherwise the parent department is looked up.
	 */
	public static V3xOrgDepartment getSuperiorDept() throws BusinessException {
		V3xOrgDepartment dept =  getCurrentDept();
		if(dept!=null){
			if(dept.getOrgAccountId().longValue()==dept.getSuperior().longValue()){
				return dept;
			}else{
				OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
				return orgManager.getParentDepartment(dept.getId());
			}
		}
		return null;
	}
	
	/**
	 * org_currentUserSuperiorDeptId 当前用户所属部门的上级部门ID
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserSuperiorDeptId() throws BusinessException {
		// Returns "" when there is no current or superior department.
		V3xOrgDepartment dept = getSuperiorDept();
		if(dept == null){
			return "";
		}
		return String.valueOf(dept.getId());
	}
	
	/**
	 * org_currentUserIncludeChildSuperiorDeptId 当前用户所属部门的上级部门及其部门下面所有下级部门的ID
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserIncludeChildSuperiorDeptId() throws BusinessException {
		// Superior department ID followed by its child IDs, or "" when there is no superior
		// department.
		StringBuilder deptId = new StringBuilder();
		V3xOrgDepartment dept = getSuperiorDept();
		if(dept == null){
			return "";
		}
		deptId.append(getChildDepartments(dept.getId()));
		if (deptId.length() > 0) {
			return String.valueOf(deptId.toString());
		}

		return "";
	}

	/**
	 * 当前用户所属部门的上级部门的名称（返回值的数据类型为CHAR）",
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserSuperiorDept() throws BusinessException {
		// Superior department name, or "" when there is none.
		V3xOrgDepartment dept = getSuperiorDept();
		if(dept == null){
			return "";
		}
		return dept.getName();
	}

	/**
	 * 获取一级部门
	 * @return
	 * @throws BusinessException 
	 */
	public static V3xOrgDepartment getFirstDept() throws BusinessException {
		// Starts from getCurrentDept and climbs to the top-level department of the account.
		V3xOrgDepartment dept = getCurrentDept();
		if (dept != null) {
			return findFirstDept(dept); 
		}
		return null;
	} 
	
	/**
	 * Recurses through parents until a department's superior equals its account ID. A missing
	 * parent ends the walk with null.
	 */
	private static V3xOrgDepartment findFirstDept(V3xOrgDepartment dept) throws BusinessException{
		if(dept == null) return null;
		if(dept.getOrgAccountId().longValue()==dept.getSuperior().longValue()){
			return dept;
		}else{
			OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
			V3xOrgDepartment result = orgManager.getParentDepartment(dept.getId());
			return findFirstDept(result);
		}
	}

	
	/**
	 * org_currentUserFirstDeptId 当前用户所属顶级部门的ID
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserFirstDeptId() throws BusinessException {
		// Returns null rather than "" when there is no top-level department.
		V3xOrgDepartment dept = getFirstDept();
		if(dept != null){
			return String.valueOf(dept.getId());
		}
		return null;
	}

	/**
	 * org_currentUserIncludeChildFirstDeptId 当前用户所属顶级部门及其部门下面所有下级部门的ID",
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserIncludeChildFirstDeptId() throws BusinessException {
		// Throws when no top-level department can be found, unlike the sibling variables that
		// return "" or null.
		V3xOrgDepartment dept = getFirstDept();
		if(dept == null){
			throw new BusinessException("获取不到登录人员及所在一级部门信息");
		}
		StringBuilder deptId = new StringBuilder();
		deptId.append(getChildDepartments(dept.getId()));
		if (deptId.length() > 0) {
			return deptId.toString();
		}
		return null;

	}

	/**
	 * org_currentUserFirstDept 当前用户所属顶级部门的名称（返回值的数据类型为CHAR）",
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static String org_currentUserFirstDept() throws BusinessException {
		// Top-level department name, or "" when none.
		V3xOrgDepartment dept = getFirstDept();
		if(dept != null){
			return dept.getName();
		}
		return "";
	}

	/**
	 * org_currentUserExternalDepartmentId 当前用户所属外单位部门的ID
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static Object org_currentUserExternalDepartmentId() throws BusinessException {
		// Only members flagged by isVJoinExternal get a value; everyone else gets "".
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
		V3xOrgDepartment department = null;
		if(member!=null && member.isVJoinExternal()){
			department = orgManager.getDepartmentById(member.getOrgDepartmentId()); 
		}
		String departmentId = "";
		if(department != null){
			departmentId = department.getId().toString();
		}
		return departmentId;
	}
	
	/**
	 * org_currentUserExternalSuperiorDepartmentId 当前用户所属外单位上级部门ID
	 * @return
	 * @throws BusinessException
	 */
	public static Object org_currentUserExternalSuperiorDepartmentId() throws BusinessException{
		// Parent of an external member's department, or "" when there is none.
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
		V3xOrgDepartment department = null;
		if(member!=null && member.isVJoinExternal()){
			department = orgManager.getParentDepartment(member.getOrgDepartmentId()); 
		}
		String departmentId = "";
		if(department != null){
			departmentId = department.getId().toString();
		}
		return departmentId;
	}

	/**
	 * org_currentUserManagerExternalDepartmentId 当前用户所管辖的外部门ID
	 * @return
	 * @throws BusinessException
	 */
	public static Object org_currentUserManagerExternalDepartmentId() throws BusinessException{
		// Departments for the VjoinAccountManager role, each followed by "|1"; "" when none.
		JoinOrgManagerDirect joinOrgManagerDirect = (JoinOrgManagerDirect) AppContext.getBean("joinOrgManagerDirect");
		List<V3xOrgDepartment> deptList =joinOrgManagerDirect.getDepartmentsByVjoinManager(AppContext.currentUserId(), OrgConstants.Role_NAME.VjoinAccountManager.name());
		StringBuilder depts = new StringBuilder();
		if (deptList != null) {
			for (V3xOrgDepartment dept : deptList) {
				depts.append(dept.getId()).append("|1").append(",");
			}
		}
		if (depts.length() > 0) {
			return depts.deleteCharAt(depts.length() - 1).toString();
		}
		return "";//公式处理为空的情况
	}
	/**
	 * org_currentUserManagerExternalSuperiorDepartmentId 当前用户所管辖的外县下级机构
	 * @return
	 * @throws BusinessException
	 */
	public static Object org_currentUserManagerExternalSuperiorDepartmentId()throws BusinessException{
		// Same as above but for the VjoinUnitManager role.
		JoinOrgManagerDirect joinOrgManagerDirect = (JoinOrgManagerDirect) AppContext.getBean("joinOrgManagerDirect");
		List<V3xOrgDepartment> deptList =joinOrgManagerDirect.getDepartmentsByVjoinManager(AppContext.currentUserId(), OrgConstants.Role_NAME.VjoinUnitManager.name());
		StringBuilder depts = new StringBuilder();
		if (deptList != null) {
			for (V3xOrgDepartment dept : deptList) {
				depts.append(dept.getId()).append("|1").append(",");
			}
		}
		if (depts.length() > 0) {
			return depts.deleteCharAt(depts.length() - 1).toString();
		}	
		return "";//公式处理为空的情况
	}
	
	/**
	 * org_currentUserIncludeChildManagerExternalSuperiorDepartmentId 当前用户所管辖的外县下级机构及其下级机构下面的下级部门
	 * @return
	 * @throws BusinessException
	 */
	public static Object org_currentUserIncludeChildManagerExternalSuperiorDepartmentId() throws BusinessException{
		// Uses the VjoinUnitManager role; each department is expanded with
		// getVjoinChildDepartments and the results are comma-joined with no "|1" suffix.
		JoinOrgManagerDirect joinOrgManagerDirect = (JoinOrgManagerDirect) AppContext.getBean("joinOrgManagerDirect");
		List<V3xOrgDepartment> deptList =joinOrgManagerDirect.getDepartmentsByVjoinManager(AppContext.currentUserId(), OrgConstants.Role_NAME.VjoinUnitManager.name());
		StringBuilder depts = new StringBuilder();
		if (deptList != null) {
			for (V3xOrgDepartment dept : deptList) {
				String childs = getVjoinChildDepartments(dept.getId());
				if(childs != null) {
					depts.append(childs).append(",");
				}
			}
		}
		if (depts.length() > 0) {
			return depts.deleteCharAt(depts.length() - 1).toString();
		}
		return "";//公式处理为空的情况
	}
	
	/**
	 * A null id gives null without a lookup. Otherwise the result is the ID followed by the
	 * children returned for the Interconnect1 external type.
	 */
	private static String getVjoinChildDepartments(Long id) throws BusinessException {
		StringBuilder deptId = new StringBuilder();
		if (id != null) {
			deptId.append(id);
			JoinOrgManagerDirect joinOrgManagerDirect = (JoinOrgManagerDirect) AppContext.getBean("joinOrgManagerDirect");
			List<V3xOrgDepartment> childDepts = joinOrgManagerDirect.getChildDepartments(id, false, OrgConstants.ExternalType.Interconnect1.ordinal());
			if (childDepts != null) {
				for (V3xOrgDepartment v3xOrgDepartment : childDepts) {
					deptId.append(",").append(v3xOrgDepartment.getId());
				}
			} 
		}
		if (deptId.length() > 0) {
			return deptId.toString(); 
		}
		
		return null;
	}
	
	
	/**
	 * org_currentUserExternalDepartment 当前用户所属外单位部门的名称（返回值的数据类型为CHAR）",
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static Object org_currentUserExternalDepartment() throws BusinessException {
		// Name of an external member's own department, or "".
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
		V3xOrgDepartment department = null;
		if(member!=null && member.isVJoinExternal()){
			department = orgManager.getDepartmentById(member.getOrgDepartmentId()); 
		}
		String departmentName = "";
		if(department != null){
			departmentName = department.getName();
		}
		return departmentName;
	}

	/**
	 * org_currentUserExternalSuperiorDepartment 当前用户所属外上级部门名称（返回值的数据类型为CHAR）
	 * @return
	 * @throws BusinessException
	 */
	public static Object org_currentUserExternalSuperiorDepartment() throws BusinessException{
		// Name of the parent of an external member's department, or "".
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
		V3xOrgDepartment department = null;
		if(member!=null && member.isVJoinExternal()){
			department = orgManager.getParentDepartment(member.getOrgDepartmentId()); 
		}
		String departmentName = "";
		if(department != null){
			departmentName = department.getName();
		}
		return departmentName;
	}
	
	

}
