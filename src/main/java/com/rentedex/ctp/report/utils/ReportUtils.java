/*
 * Static helpers for report screens and queries, covering several areas. Numeric helpers parse,
 * round and truncate values to a two-digit report accuracy and format rates, hours and minutes.
 * Date helpers split a period into week, month, quarter, whole-range or day buckets. Authority
 * helpers convert between stored org-entity details and display beans. Query helpers run named SQL
 * through JDBCAgent or HQL through DBAgent. Each date bucket is a one-entry map from a display
 * label to "start|end" in yyyy-MM-dd, where end is the first day after the bucket. The methods
 * share only the constants and the logger, so the one fixed order is inside executeReportHql:
 * parameters are filtered, the query runs, then the rows are re-keyed.
 */
package com.rentedex.ctp.report.utils;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.auth.po.ReportAuthDetail;
import com.rentedex.ctp.report.auth.vo.ReportAuthBean;
import com.rentedex.ctp.report.design.enums.CalcOperatorEnum;
import com.rentedex.ctp.report.design.enums.SumTypeEnum;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.report.design.po.SumDataCfg;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.v3x.dee.common.base.util.DateUtils;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.httpclient.util.DateUtil;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * 报表工具类
 */

public class ReportUtils {
/**
 * Shared logger that records conversion and lookup failures the methods swallow instead of
 * rethrowing.
 */
private static Log log = LogFactory.getLog(ReportUtils.class);

	/**表单数据类型:添加新页面*/
	public static final String Type = "add";
	/** 数字格式 */
	public static final String FORMAT = "##0";
	/**报表精度*/
	private static final int REPORT_DATA_ACCURACY=2;
	// 时间格式
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	/**显示字段数据*/
	public static final String REPORT_PARAM_SHOWDATALIST = "show_data_list";
	/**统计字段数据*/
	public static final String REPORT_PARAM_SUMDATA = "sum_data";

	/**
	 * 获取数字的小数位数
	 * 
	 * @param strDecimal 原始数据
	 * @return 小数位数
	 */
	public static final int getDecimalDigits(String strDecimal) {
		// The BigDecimal constructor is used only as a validator; any failure, including a null
		// argument, yields 0 digits.
		try {
			new BigDecimal(strDecimal);
		} catch (Exception e) {
			// 判断非数字
			return 0;
		}
		if (strDecimal.indexOf(".")<0) {
			// 判断正好是整数
			return 0;
		}
		// Counts characters after the point, e.g. "12.345": the point is at index 2 and the length
		// is 6, so 6-3 = 3 digits.
		return strDecimal.length()-(strDecimal.indexOf(".")+1);
	}
	
	/**
	 * 填充权限对象信息,用于显示
	 * @param auth
	 * @param pList
	 * @return
	 */
	public static ReportAuthBean fillReportAuthBeanByPersons(ReportAuth auth, List<ReportAuthDetail> pList){
		// Builds a fresh bean; display names are joined with 、 and hidden values with commas in
		// the "Type|value" form.
		ReportAuthBean authBean = new ReportAuthBean();
		//id
		authBean.setId(auth.getId());
		// A missing report id leaves the bean's report id unset instead of failing.
		if(auth.getReportId()!=null){
			authBean.setReportId(auth.getReportId().toString());//报表id
		}
		
		String displayStr = "";
		Long createUser = auth.getCreateUser();
		// Only a creator id of exactly 1 marks a public authority ("1"); a null or any other
		// creator gives "0".
		if(createUser!=null && createUser==1L){//公共权限
			authBean.setAuthType("1");
		}else{//特定权限
			authBean.setAuthType("0");
		}
		
		StringBuilder hiddenStr = new StringBuilder();
		ReportAuthDetail authDetail;
		String pStr;
		String[] res = new String[2];
		OrgConstants.ORGENT_TYPE orgType;
		for(int i=0; i<pList.size(); i++){
			authDetail = pList.get(i);
			pStr = authDetail.getValue();
			// Details with an empty or null value add nothing to either string.
			if("".equals(pStr) || pStr == null){
				continue;
			}
			// The stored type is an ordinal into ORGENT_TYPE.values() and defaults to Member when
			// absent, so it must lie within that enum's range.
			int sourceType = authDetail.getValueType()==null?OrgConstants.ORGENT_TYPE.Member.ordinal():authDetail.getValueType();
			orgType = OrgConstants.ORGENT_TYPE.values()[sourceType];
			res = generateString4Display(pStr, orgType);
			// Entries whose display name is blank are skipped in both strings, keeping the
			// displayed and hidden lists aligned.
			if(StringUtil.checkNull(res[0])) {
				continue;
			}
			// A separator is added only when text already exists, e.g. two entries give "A、B" and
			// "Member|1,Department|2".
			displayStr += (displayStr.length()>0?"、":"")+res[0];
			hiddenStr.append((hiddenStr.length()>0?",":"")+res[1]);
		}
		// Only the display text is HTML-escaped; the hidden id string is passed through as built.
		authBean.setPersonsName(StringEscapeUtils.escapeHtml(displayStr));
		authBean.setPersonsNameId(hiddenStr.toString());
		return authBean;
	}
	
	/**
	 * 将页面选人控件的值的格式转换为权限人员信息
	 * @param detail
	 * @param org
	 */
	public static void parseOrgString2AuthDetail(ReportAuthDetail detail, String org){
		// Expects "Type|value" from the selector; blank input leaves the detail untouched.
		if(StringUtils.isNotBlank(org)){
			// A type name not matched below keeps orgValue at 0, the first ORGENT_TYPE ordinal.
			String orgType = org.split("\\|")[0];
			int orgValue = 0;
			if("Department".equals(orgType)){
				orgValue = OrgConstants.ORGENT_TYPE.Department.ordinal();
			}else if("Department_Post".equals(orgType)){
				orgValue = OrgConstants.ORGENT_TYPE.Department_Post.ordinal();
			}else if("Department_Role".equals(orgType)){
				orgValue = OrgConstants.ORGENT_TYPE.Department_Role.ordinal();
			}else if("Member".equals(orgType)){
				orgValue = OrgConstants.ORGENT_TYPE.Member.ordinal();
			}else if("Level".equals(orgType)){
				orgValue = OrgConstants.ORGENT_TYPE.Level.ordinal();
			}else if("DutyLevel".equals(orgType)){
				orgValue = OrgConstants.ORGENT_TYPE.DutyLevel.ordinal();
			}else if("Post".equals(orgType)){
				orgValue = OrgConstants.ORGENT_TYPE.Post.ordinal();
			}else if("Role".equals(orgType)){
				orgValue = OrgConstants.ORGENT_TYPE.Role.ordinal();
			}else if("Team".equals(orgType)){
				orgValue = OrgConstants.ORGENT_TYPE.Team.ordinal();
			}else if("Unit".equals(orgType)){
				orgValue = OrgConstants.ORGENT_TYPE.Unit.ordinal();
			}else if("Account".equals(orgType)){
				orgValue = OrgConstants.ORGENT_TYPE.Account.ordinal();
			}
			
			// The input must contain a '|' separator, otherwise index 1 does not exist and the
			// split access throws.
			String val = org.split("\\|")[1];
			// A blank value or the literal text "null" leaves both type and value unchanged on the
			// detail.
			if(StringUtils.isNotBlank(val) && !"null".equals(val)){
				detail.setValueType(orgValue);
				detail.setValue(val);
			}
		}
	}
	/**
	 * 生成组织实体的显示名称和隐藏值
	 * @param pStr
	 * @param orgType
	 * @return [显示名称, 类型|值]
	 */
	private static String[] generateString4Display(String pStr, OrgConstants.ORGENT_TYPE orgType){
		// Returns the display names from Functions.showOrgEntities joined by the localized
		// separator, plus the "Type|value" string that parseOrgString2AuthDetail reads back.
		String[] res = new String[2];
		//显示
		res[0] = Functions.showOrgEntities(pStr, orgType.name(),ResourceUtil.getString("common.separator.label"));
		//隐藏
		res[1] = orgType.name()+"|"+pStr;
		return res;
	}
	/**
	 * 获取查询的时间条件
	 * @param type
	 * 
	type 0：按周 1：按月 2：按季度 3：时间段 5：本周按天 6：本月按天 8：自定义按天 其他：按天
	 * @param startStr
	 * @param endStr
	 * @return
	 */
	public static List<Map<String,String>> getDateSequence(int type,String startStr,String endStr){
		// Parses the optional bounds, then builds buckets by type. Fields missing from a "yyyy",
		// "yyyy-MM" or "yyyy-MM-dd" string keep today's values, including the current time of day.
		Date startTime = null;
		Date endTime = null;
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		
		//开始
		if(startStr != null){
			Calendar cal = Calendar.getInstance();
			int startDay = cal.get(cal.DAY_OF_MONTH);
			String[] array = startStr.split("-");
			cal.set(cal.YEAR, Integer.parseInt(array[0]));
			if(array.length > 1){
				// The day is set to 1 before the month changes so a long current day cannot roll
				// into the next month. Today's day is then restored, clamped to the month length.
				// For example, on the 31st, "2023-02" gives day min(31, 28) = 28.
				cal.set(cal.DAY_OF_MONTH, 1);
				cal.set(cal.MONTH,Integer.parseInt(array[1])-1);
				cal.set(cal.DAY_OF_MONTH, Math.min(startDay, cal.getActualMaximum(cal.DAY_OF_MONTH)));
			}
			if(array.length > 2){
				// An explicit day in the string overrides the clamped day.
				cal.set(cal.DAY_OF_MONTH,Integer.parseInt(array[2]));
			}
			startTime = cal.getTime();
		}
		//结束
		if(endStr != null){
			Calendar cal = Calendar.getInstance();
			int endDay = cal.get(cal.DAY_OF_MONTH);
			String[] array = endStr.split("-");
			cal.set(cal.YEAR, Integer.parseInt(array[0]));
			if(array.length > 1){
				cal.set(cal.DAY_OF_MONTH, 1);
				cal.set(cal.MONTH,Integer.parseInt(array[1])-1);
				cal.set(cal.DAY_OF_MONTH, Math.min(endDay, cal.getActualMaximum(cal.DAY_OF_MONTH)));
			}
			if(array.length > 2){
				cal.set(cal.DAY_OF_MONTH,Integer.parseInt(array[2]));
			}
			endTime = cal.getTime();
		}
		
		// Each case appends maps in chronological order; the hidden end is exclusive so callers
		// can query start <= t < end.
		switch(type){
		case 0: //按周
		{
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
			Calendar cal = Calendar.getInstance();
			// Without both bounds, the range runs from the first of the current month to the same
			// day of the next month.
			if(startTime == null || endTime == null){
				cal.setTime(new Date());
				cal.set(cal.DAY_OF_MONTH, 1);
				startTime = cal.getTime();
				cal.add(cal.MONTH, 1);
				endTime = cal.getTime();
			}
			cal.setTime(startTime);
			// Moves to the Sunday of the calendar week containing startTime, as the default locale
			// defines that week.
			cal.set(cal.DAY_OF_WEEK, cal.SUNDAY);
			Date startWeek = cal.getTime();
			cal.set(cal.DAY_OF_WEEK, cal.SATURDAY);
			Date endWeek = cal.getTime();
			// endQueryWeek is the following Sunday and serves as the exclusive query bound, while
			// endWeek (Saturday) is only shown.
			cal.add(cal.WEEK_OF_YEAR, 1);
			cal.set(cal.DAY_OF_WEEK, cal.SUNDAY);
			Date endQueryWeek = cal.getTime();
			// After the add, cal already sits in the next week, so resetting the weekday advances
			// one week per iteration until a week starts at or after endTime.
			while(startWeek.before(endTime)){
				Map<String,String> map = new HashMap<String,String>();
				map.put(format.format(startWeek)+ResourceUtil.getString("performanceReport.workFlowAnalysis.to")+format.format(endWeek), format.format(startWeek)+"|"+format.format(endQueryWeek));
				list.add(map);
				cal.set(cal.DAY_OF_WEEK, cal.SUNDAY);
				startWeek = cal.getTime();
				cal.set(cal.DAY_OF_WEEK, cal.SATURDAY);
				endWeek = cal.getTime();
				cal.add(cal.WEEK_OF_YEAR, 1);
				cal.set(cal.DAY_OF_WEEK, cal.SUNDAY);
				endQueryWeek = cal.getTime();
			}
			break;
		}
		case 1: //按月
		{
			// Without both bounds, the range covers the current month and the five before it.
			if(startTime == null || endTime == null){
				endTime =  new Date();
				Calendar calendar = Calendar.getInstance();
				calendar.add(calendar.MONTH ,-5);
				startTime = calendar.getTime();
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy");
			int startYear = Integer.parseInt(format.format(startTime));
			int endYear = Integer.parseInt(format.format(endTime));
			format = new SimpleDateFormat("MM");
			int startMonth = Integer.parseInt(format.format(startTime));
			int endMonth = Integer.parseInt(format.format(endTime));
			
			//相差月份
			int range = (endYear-startYear)*12+endMonth;
			for(int i=startMonth;i<=range; i++){
				Map<String,String> map = new HashMap<String,String>();
				format = new SimpleDateFormat(DATE_FORMAT);
				// Multiples of 12 map to December of the previous year offset, e.g. i=12 is
				// 2023-12 and i=13 is 2024-01; labels are "yyyy-MM".
				String display = (startYear + (i%12==0?i/12-1:i/12))+"-";
				int month = i%12==0?12:i%12;
				if(month>9){
					display += month;
				}else{
					display += "0"+month;
				}
				Calendar cal = Calendar.getInstance();
				cal.set(cal.YEAR, startYear + (i%12==0?i/12-1:i/12));
				cal.set(cal.MONTH, (i%12==0?12:i%12)-1);
				cal.set(cal.DAY_OF_MONTH, 1);
				String hidden = format.format(cal.getTime());
				
				// The hidden end is the first day of the following month.
				cal.add(cal.MONTH, 1);
				cal.set(cal.DAY_OF_MONTH, 1);
				hidden = hidden+"|"+format.format(cal.getTime());
				map.put(display, hidden);
				list.add(map);
			}
			break;
		}
		case 2: //按季度
		{
			SimpleDateFormat format = new SimpleDateFormat("yyyy");
			// Only the year of startTime is used; endTime is ignored and a missing start means the
			// current year.
			if(startTime == null){
				startTime = new Date();
			}
			int year = Integer.parseInt(format.format(startTime));
			format = new SimpleDateFormat(DATE_FORMAT);
			Calendar cal = Calendar.getInstance();
			cal.set(cal.YEAR, year);
			cal.set(cal.MONTH, 0);
			cal.set(cal.DAY_OF_MONTH, 1);
			// Emits four quarters, each from its first day to the first day three months later,
			// labelled with the year and quarter number plus localized texts.
			for(int i=1; i<5; i++){
				Map<String,String> map = new HashMap<String,String>();
				String startDate = format.format(cal.getTime());
				cal.add(cal.MONTH, 3);
				map.put(year+ResourceUtil.getString("performanceReport.workFlowAnalysis.year")+i + ResourceUtil.getString("performanceReport.workFlowAnalysis.quarter"), startDate+"|"+format.format(cal.getTime()));
				list.add(map);
			}
			break;
		}
		case 3: //整个时间段
		{
			Map<String,String> map = new HashMap<String,String>();
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
			Calendar cal = Calendar.getInstance();
			// Without both bounds, the range is January 1 to February 1 of the current year.
			if(startTime == null || endTime == null){
				cal.setTime(new Date());
				cal.set(cal.MONTH, 0);
				cal.set(cal.DAY_OF_MONTH, 1);
				startTime = cal.getTime();
			
				cal.add(cal.MONTH, 1);
				endTime = cal.getTime();
			}
			// The query end is endTime plus one day so the last shown day is included, while the
			// label shows endTime itself.
			cal.setTime(endTime);
			cal.add(cal.DAY_OF_MONTH, 1);
			map.put(format.format(startTime)+ResourceUtil.getString("performanceReport.workFlowAnalysis.to")+format.format(endTime), format.format(startTime) + "|" +format.format(cal.getTime()));
			list.add(map);
			break;
		}
		default: //按天
		{
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
			// Type 5 covers this week's Sunday to next Sunday, and type 6 covers the first of this
			// month to the first of next month.
			if(5 == type){ //本周
				//本周第一天
				cal.set(cal.DAY_OF_WEEK,cal.SUNDAY);
				startTime = cal.getTime(); 
				
				//下周第一天
				cal.add(cal.WEEK_OF_MONTH, 1);
				cal.set(cal.DAY_OF_WEEK,cal.SUNDAY);
				endTime = cal.getTime();
			}else if(6 == type){ //本月
				cal.set(cal.DAY_OF_MONTH, 1);
				startTime = cal.getTime();
				cal.add(cal.MONTH, 1);
				endTime = cal.getTime(); 
			}else if(8 == type){// 自定义类型
				// Type 8 requires an end date and extends it by one day so the end day gets its
				// own bucket. Other types need both start and end strings.
				cal.setTime(endTime);
				cal.add(cal.DAY_OF_MONTH, 1);
				endTime = cal.getTime(); 
			}
			// Emits one bucket per day keyed by the date: 2024-03-01 to 2024-03-03 under type 8
			// gives three entries, the last being "2024-03-03|2024-03-04".
			while(startTime.before(endTime)){
				Map<String,String> map = new HashMap<String,String>();
				cal.setTime(startTime);
				cal.add(cal.DAY_OF_MONTH, 1);
				map.put(format.format(startTime), format.format(startTime) + "|" +format.format(cal.getTime()));
				startTime = cal.getTime();
				list.add(map);
			}
			break;
		}
		}
		return list;
	}
	
	/**
	 * 返回时间范围
	 * @param status 0：当天 1：本周  2：本月
	 * @return startTime 开始时间 endTime 结束时间
	 */
	public static Map<String,String> getTimeRange(int status){
		// Status 0 gives today to tomorrow, 1 gives this Sunday to next Sunday, 2 gives the first
		// of this month to the first of next; any other status returns an empty map.
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		Map<String,String> map = new HashMap<String,String>();
		Calendar calender = Calendar.getInstance();
		switch(status){
		case 0://从今天开始
			map.put("startTime", format.format(calender.getTime()));
			calender.add(calender.DAY_OF_MONTH, 1);
			map.put("endTime", format.format(calender.getTime()));
			break;
		case 1://从本周日开始
			calender.set(calender.DAY_OF_WEEK, calender.SUNDAY);
			map.put("startTime", format.format(calender.getTime()));
			
			calender.add(calender.WEEK_OF_YEAR, 1);
			calender.set(calender.DAY_OF_WEEK, calender.SUNDAY);
			map.put("endTime", format.format(calender.getTime()));
			break;
		case 2://从本月开始
			calender.set(calender.DAY_OF_MONTH, 1);
			map.put("startTime",format.format(calender.getTime()));
			calender.add(calender.MONTH, 1);
			map.put("endTime", format.format(calender.getTime()));
			break;
		}
		return map;
	}

	/**
	 * Substitutes each ":key" in the SQL text with the value's toString, or with an empty string
	 * for null. Values are inserted verbatim, so quoting must come from the SQL or the value. Keys
	 * are applied in the map's iteration order, so a key that prefixes another (":id" and
	 * ":idList") also rewrites part of the longer placeholder.
	 */
	public static String replaceString4ReportSql(Map<String, Object> candidate, String sql) {
		if (candidate != null) {
			Set<Map.Entry<String, Object>> entrySet = candidate.entrySet();
			Iterator<Map.Entry<String, Object>> itr = entrySet.iterator();
			while(itr.hasNext()){
				Map.Entry<String, Object> entry = itr.next();
				String key = entry.getKey();
				Object val = entry.getValue();
				sql = sql.replace(":"+key, val == null ? "" : val.toString());
			}
			return sql;
		}
		return sql;
	}

	/**
	 * 返回百分比
	 *
	 * @param f 对应的数据百分比的初始值
	 * @return
	 */
	public static String toRate(float f){
		// Scales to percent, rounds half-up to two places, then truncates the text, e.g. 0.5f
		// becomes 50.0 and then "50.0%".
		String str = rounding(f*100F) + "";
		return toRateCommon(str);
	}

	private static String toRateCommon(String str) {
		return formatAccurency(str)+"%";
	}
	
	/**
	 * 返回百分比
	 *
	 * @param str
	 * @return
	 */
	public static String toRate(String str){
		// Unlike the numeric overloads this does not round, it only truncates, e.g. "12.3456"
		// becomes "12.34%".
		return formatAccurency(str)+"%";
	}

	/**
	 * 构造数字精度
	 *
	 * @return
	 */
	public static String formatAccurency(String str) {
		// Truncates rather than rounds to at most two characters after the point. "3.14159" gives
		// last = min(1+3, 7) = 4, so the result is "3.14". Text without a point, and null, are
		// returned unchanged.
		String result = str;
		if (str != null) {
			int index = str.indexOf(".");
			if (index != -1) {
				int last =
						((index + REPORT_DATA_ACCURACY + 1) > str.length() ? str
								.length() : (index + REPORT_DATA_ACCURACY + 1));
				result = str.substring(0, last);
			}
		}
		return result;
	}

	/**
	 * 返回百分比，保留两位小数
	 *
	 * @param d
	 * @return
	 */
	public static String toRate(double d) {
		// For example 0.123456 scales to 12.3456, rounds to 12.35, and gives "12.35%".
		String str = rounding(d * 100D) + "";
		return toRateCommon(str);
	}

	/**
	 * 浮点四舍五入
	 * 
	 * @param d
	 * @return
	 */
	public static double rounding(double d) {
		// new BigDecimal(double) takes the exact binary value, so half-up decisions follow that
		// value; NaN or infinity make it throw NumberFormatException, which yields 0.
		BigDecimal b = null;
		double f1 = 0;
		try {
			b = new BigDecimal(d);
			f1 = b.setScale(REPORT_DATA_ACCURACY, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
		} catch (NumberFormatException e) {
			f1 = 0;
		}
		return f1;
	}

	/**
	 * 取一个浮点数的精确值，不足的精度自动补齐
	 * 如 ：0.1 -->0.10
	 * 
	 * @param data
	 * @return
	 */
	public static String rouding2String(double data) {
		// Always prints exactly two decimals using DecimalFormat's default half-even rounding and
		// the default locale's separator, e.g. 0.1 becomes "0.10".
		DecimalFormat df = new DecimalFormat();
		String style = "0.00";
		df.applyPattern(style);
		return df.format(data);
	}

	/**
	 * 将浮点数转为字符串，并截取到报表精度
	 * 
	 * @param value
	 * @return
	 */
	public static String formatAccuracy(double value) {
		// Uses Double's string form and then truncates it, e.g. 1.23456 becomes "1.23".
		String str ;
		str= value+"";
		return formatAccurency(str);
	}

	/**
	 * 两个时间的天数差
	 *
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static int compareDays(Date date1,Date date2){
		// Either date null gives 0.
		if(date1==null || date2==null)
			return 0;
		// Divides the millisecond gap by one day with truncation and returns it as a non-negative
		// count, e.g. dates 36 hours apart in either order give 1.
		return (int) (((date1.getTime()-date2.getTime())/(1000 * 60 * 60 * 24) >0)?(date1.getTime()-date2.getTime())/(1000 * 60 * 60 * 24):(date2.getTime()-date1.getTime())/(1000 * 60 * 60 * 24));
	}
	
	/**
	 * 将分钟转换为小时分钟显示
	 *
	 * @param minutes
	 * @return
	 */
	public static String formatMinutes2HourMinute(int minutes) {
		// Whole hours always appear and the minute part is dropped when zero: 125 gives "2小时5分",
		// and 120 gives "2小时".
		String h = minutes/60 +"小时";
		String m = minutes%60 ==0 ? "":(minutes%60 +"分");
		return h+m;
	}
	
	/**
	 * 将分钟转换为小时分钟显示
	 *
	 * @param minutes
	 * @return
	 */
	public static String formatMinutes2HourMinute(long minutes) {
		// Same as the int overload for long values.
		String h = minutes/60 +"小时";
		String m = minutes%60 ==0 ? "":(minutes%60 +"分");
		return h+m;
	}

	/**
	 * 将毫秒转换为小时
	 *
	 * @param millisecond
	 * @return
	 */
	public static Double formatMillisecond2Hour(long millisecond) {
		// Floating division, so 5,400,000 ms gives 1.5 hours.
		return (millisecond / 1000.0 / 60.0 / 60.0) ;
	}
	
	/**
	 * 将毫秒转换为分钟
	 *
	 * @param millisecond
	 * @return
	 */
	public static long formatMillisecond2Minute(long millisecond) {
		// Integer division truncates partial minutes: 90,000 ms gives 1.
		return millisecond / 1000 / 60 ;
	}
	
	/**
	 * 报表模块分析统计模块查询的sql，全部采用这个方法
	 * @param params 查询参数
	 * @param sql 带命名参数的sql
	 * @return
	 * @throws BusinessException
	 */
	public static List<Map<String, Object>> queryJDBCByParams(Map<String,Object> params,String sql) throws BusinessException {
		// Runs the named SQL and maps rows to a list. Any exception is wrapped with the SQL text
		// in the message. The agent is closed in finally on both the success and failure paths.
		JDBCAgent agent = new JDBCAgent();
		try {
			agent.executeNamedSql(sql, params);
			return agent.resultSetToList();
		}catch(Exception e) {
			throw new BusinessException("#report#"+"绩效分析统计" + "SQL异常,sql="+sql,e);
		}finally {
			if(agent != null)agent.close();
		}
	}
	
	/**
	 * 报表模块查询的sql，全部采用这个方法
	 * @param params 查询参数（按名称绑定到sql中对应冒号的占位符）
	 * @param sql 带冒号占位符的sql
	 * @return
	 * @throws BusinessException
	 */
	public static List<Map<String, Object>> reportJdbcQuery(Map<String, Object> params, String sql) throws BusinessException {
		// A null parameter map is replaced with an empty one before binding, unlike
		// queryJDBCByParams.
		Map<String, Object> namedParams = params == null ? new HashMap<String, Object>() : params;
		JDBCAgent agent = new JDBCAgent();
		List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
		try {
			agent.executeNamedSql(sql, namedParams);
			res = agent.resultSetToList();
		}catch(Exception e2) {
			throw new BusinessException(e2);
		}finally {
			if(agent != null)agent.close();
		}
		return res;
	}
	
	/**
	 * 将timestamp 统一转换为date类型
	 * @param timestamp
	 * @return
	 */
	public static Date timestamp2Date(Timestamp timestamp){
		// Copies only the millisecond time, so the Timestamp's extra nanosecond precision is
		// dropped.
		return timestamp == null ? null : new Date(timestamp.getTime());		
	}
	
	/**
	 * 将timestamp 统一转换为日期类型，并去点掉后面的时分秒，只保留yyyy-MM-dd
	 * @param timestamp
	 * @return
	 */
	public static Date timestamp2DateOnly(Timestamp timestamp){
		// Formatting then parsing with yyyy-MM-dd discards the time of day, giving midnight in the
		// default time zone; null in gives null out.
		if(timestamp!=null){
			String format = "yyyy-MM-dd";
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			String str = sdf.format(timestamp);
			return DateUtils.parseDate(str,format);
		}else{
			return null;
		}
	}
	
	/**
	 *将timestamp 统一转换为字符串
	 * @param timestamp
	 * @return
	 */
	public static String timestamp2Str(Timestamp timestamp) {
		// Formats with commons-httpclient's default HTTP date pattern rather than the report's
		// DATE_FORMAT.
		Date date = timestamp2Date(timestamp);
		return DateUtil.formatDate(date);
	}
	
	/**
	 * 获取一个月的第一天日期
	 * @return yyyy-MM-dd
	 */
	public static String getFirstDayOfMonth(int year, int month) {
        // Month is 1-based; for example (2024, 2) gives "2024-02-01".
        Calendar cal = Calendar.getInstance(); 
        cal.set(cal.YEAR, year);
        cal.set(cal.MONTH, month-1);
        cal.set(cal.DAY_OF_MONTH, cal.getMinimum(cal.DAY_OF_MONTH));
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(cal.getTime());
	}
    
	/**
	 * 获取一个月的最后一天日期
	 * @return yyyy-MM-dd
	 */
	public static String getLastDayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance(); 
        // The day is reset to 1 first because getActualMaximum forces calculation. Without it,
        // today's day 31 in February would roll into March and report 31. With it, (2024, 2) gives
        // "2024-02-29".
        cal.set(cal.DAY_OF_MONTH, 1);
        cal.set(cal.YEAR, year);
        cal.set(cal.MONTH, month-1);
        cal.set(cal.DAY_OF_MONTH, cal.getActualMaximum(cal.DAY_OF_MONTH));
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(cal.getTime());
	}
	
	/**
	 * >> 判断两个日期是否是同一天
	 * @param date1 Date
	 * @param date2 Date
	 * @return boolean
	 */
	public static boolean isSameDate(Date date1, Date date2){
		// Delegates to commons-lang, which compares era, year and day of year and throws
		// IllegalArgumentException if either date is null.
		return org.apache.commons.lang.time.DateUtils.isSameDay(date1, date2);
	}
	
	/**
	 * 判断两个日期不是同一天
	 * @param date1 Date
	 * @param date2 Date
	 * @return boolean
	 */
	public static boolean isNotSameDate(Date date1, Date date2){
		return !isSameDate(date1, date2);
	}
	
	/**
	 * 获取最近N 天的日期
	 * @param beforeDay
	 * @return
	 */
	public static String[] getRecentlyDate(int beforeDay){
		// Index 0 is yesterday and index 1 is today minus (beforeDay-1) days, so the later date
		// comes first, e.g. beforeDay 7 gives yesterday and six days ago.
		String[] date = new String[2];
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		cal.add(Calendar.DAY_OF_MONTH,-1);
		date[0] = format.format(cal.getTime());
		cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH,(1-beforeDay));
		date[1] = format.format(cal.getTime());
		return date;
	}
	
	
	/**
	 * 根据管理员用户信息动态拼接hql权限过滤条件
	 *
	 * @param userId
	 * @param map 
	 * @param prefix 可将域前缀自定义设置，可以为null
	 * @return
	 */
	public static String generateReportAuthHql(Long userId, Map<String,Object> map,String prefix){
		// Adds the user's domain ids to the caller's map under "values" as a side effect; when the
		// user has none, the bound value is null.
		List<String> domainStringList = getDomainListByUserId(userId);
		StringBuilder hql = new StringBuilder();
		hql.append("( %b%.value in (:values) )");
		map.put("values",domainStringList);
		// Without a prefix, "%b%." is removed, giving "( value in (:values) )". A prefix such as
		// "d" gives "( d.value in (:values) )". The prefix is used as a regex replacement, so '$'
		// or '\' in it are interpreted.
		if(StringUtil.checkNull(prefix)){
			return hql.toString().replaceAll("%b%.","");
		}else{
			return hql.toString().replaceAll("%b%",prefix);
		}
	}

	/**
	 * 根据用户ID获取用户的所有域列表
	 *
	 * @param userId
	 * @return
	 */
	public static List<String> getDomainListByUserId(Long userId) {
		// Looks up the OrgManager bean on each call and asks for domain ids across six org entity
		// types.
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		String[] orgType = {OrgConstants.ORGENT_TYPE.Member.toString(),OrgConstants.ORGENT_TYPE.Account.toString(),OrgConstants.ORGENT_TYPE.Department.toString(), OrgConstants.ORGENT_TYPE.Level.toString(),OrgConstants.ORGENT_TYPE.Post.toString(),OrgConstants.ORGENT_TYPE.Team.toString() };
		List<Long> domainList = null;
		// A lookup failure is logged and treated as no domains instead of being rethrown.
		try {
			domainList = orgManager.getUserDomainIDs(userId, orgType);
		} catch (BusinessException e) {
			log.error("#report#"+"根据用户id获取用户的所有权限出错,userId="+userId,e);
		}
		List<String> domainStringList = null;
		// Returns null, never an empty list, when nothing was found; otherwise it returns the ids
		// as strings in the manager's order.
		if(CollectionUtils.isNotEmpty(domainList)){
			domainStringList = new ArrayList<String>(domainList.size());
			for(Long domain :domainList){
				domainStringList.add(String.valueOf(domain));
			}
			return domainStringList;
		}else{
			return domainStringList;
		}
	}
	
	/**
	 * 填充权限信息，用于显示
	 *
	 * @param auth
	 * @param pList
	 * @param authBean
	 * @return
	 */
	public static ReportAuthBean fillReportAuthBeanByRange(
			ReportAuth auth,List<ReportAuthDetail> pList,
			ReportAuthBean authBean) {
		
		//id
		authBean.setId(auth.getId());
		// Unlike fillReportAuthBeanByPersons, this requires a non-null report id and fills the
		// caller's bean instead of a new one.
		authBean.setReportId(auth.getReportId().toString());//报表id
		
		String displayStr = "";
		StringBuilder hiddenStr = new StringBuilder();
		ReportAuthDetail authDetail;
		String pStr;
		String[] res = new String[2];
		OrgConstants.ORGENT_TYPE orgType;
		for(int i=0; i<pList.size(); i++){
			authDetail = pList.get(i);
			pStr = authDetail.getValue();
			if("".equals(pStr) || pStr == null){
				continue;
			}
			int sourceType = authDetail.getValueType()==null?OrgConstants.ORGENT_TYPE.Member.ordinal():authDetail.getValueType();
			orgType = OrgConstants.ORGENT_TYPE.values()[sourceType];
			res = generateString4Display(pStr, orgType);
			// The separator is tied to list position, not to what was already written, and blank
			// display names are not skipped here; three entries give "A、B、C".
			displayStr += res[0]+(i==pList.size()-1?"":"、");
			hiddenStr.append(res[1]+(i==pList.size()-1?"":","));
		}
		authBean.setQueryRangs(StringEscapeUtils.escapeHtml(displayStr));
		authBean.setQueryRangsId(hiddenStr.toString());
		return authBean;
	}
	
	
	/**
	 * 查询人数：指定部门时取部门主岗人员数，否则取单位人员数，单位为空时累加所有单位
	 *
	 * @return
	 * @throws BusinessException 
	 */
	public static int findRealPersonNumber(Long accountId,Long departmentId,OrgManager orgManager) throws BusinessException{
		// With a department, this counts its main-post members. With neither id, it sums the
		// per-account counts of all accounts. Otherwise it counts the members of the given
		// account.
		int res =0;
		if(departmentId != null){
			List<V3xOrgMember> mems = orgManager.getMembersByDepartment(departmentId, true, OrgConstants.MemberPostType.Main);
			res = mems.size();
		}else if(accountId == null){
			List<V3xOrgAccount> accounts = orgManager.getAllAccounts();
			for (V3xOrgAccount account : accounts) {
				res += findRealPersonNumber(account.getId(), null, orgManager);
			}
		}else{
			res = orgManager.getAllMembersByAccountId(accountId,null,true,true,null,null,null).size();
		}
		return res;
	}
	
	
	/**
	 * 将List Map 转换为List LinkedMap
	 *
	 * @param list
	 * @param fieldsName
	 * @return
	 */
	private static List<Map<String, Object>> listMap2ListLinkedMap(List<Map<String, Object>> list,String[] fieldsName) {
		// Re-keys each row into a LinkedHashMap in fieldsName order; names missing from a row
		// become null entries and extra columns are dropped.
		List<Map<String,Object>> res = new ArrayList<Map<String,Object>>();
		Map<String,Object> row = null;
		for (Map<String, Object> item : list) {
			row = new LinkedHashMap<String, Object>();
			res.add(row);
			for(int i=0;i<fieldsName.length;i++){
				row.put(fieldsName[i], item.get(fieldsName[i]));
			}
		}
		return res;
	}
	
	
	/***
	 * 补全起止时间，并将参数按指定类型转换
	 *
	 * @param params
	 * @param names
	 * @param types
	 * @return
	 */
	private static Map<String,Object> filterParams(Map<String,Object> params,String[] names,String[] types){
		// If any input is empty, the original map is returned unconverted and without time
		// padding.
		if(MapUtils.isEmpty(params) || ArrayUtils.isEmpty(names) || ArrayUtils.isEmpty(types)){
			return params;
		}
		
		// Beyond that check, start_time and end_time must be present, since their toString is
		// called directly.
		String start_time = params.get("start_time").toString();
		String end_time = params.get("end_time").toString();
		// Date-only text (shorter than "yyyy-MM-dd HH:mm:ss") is widened to whole-day bounds:
		// "2024-03-01" becomes "2024-03-01 00:00:00" for the start and "2024-03-01 23:59:59" for
		// the end.
		if(start_time.length() < 19){
			start_time += " 00:00:00";
		}
		if(end_time.length() < 19){
			end_time += " 23:59:59";
		}
		// The padded times are written back into the caller's map as well.
		params.put("start_time", start_time);
		params.put("end_time", end_time);
		
		// The result holds only the listed names; types is read in parallel with names and must be
		// at least as long.
		Map<String,Object> hparams = new HashMap<String, Object>();
		Object value = null;
		for(int i=0;i<names.length;i++){
			value = null;
			Object item = params.get(names[i]);
			if(Long.class.getSimpleName().equals(types[i])){
				value = Long.parseLong(item.toString());
			}else if("Month".equals(types[i])){
				try {
					// A value that fails to parse as yyyy-MM is logged, and the raw string is kept
					// because value stays null.
					value = com.rentedex.ctp.util.DateUtil.parse(item.toString(),"yyyy-MM");
				} catch (ParseException e) {
					log.error("#report#"+"时间转换异常，无法将数据转换为yyyy-MM格式："+item.toString(), e);
				}
			}else if("List<Long>".equals(types[i])){
				// Comma-separated ids such as "1,2,3" become [1, 2, 3]; any non-numeric part
				// throws NumberFormatException.
				String[] items = item.toString().split(",");
				List<Long> list = new ArrayList<Long>();
				value = list;
				for (String part : items) {
					list.add(Long.parseLong(part));
				}
			}else if("Date".equals(types[i])){
				// The padding above ensures date-only inputs fit this full date-time pattern.
				value = DateUtils.parseDate(item.toString(),"yyyy-MM-dd HH:mm:ss");
			}
			// Unrecognized types, and conversions that left value null, pass the original object
			// through.
			hparams.put(names[i], value==null?item:value);
		}
		return hparams;
	}
	
	
	/**
	 * 统一进行统计查询的方法
	 * @param sql 传入sql的参数必须为Map类型
	 * @param originalParams 参入hql的原始参数 
	 * @param param2Filter 对参数进行过滤的字段名称
	 * @param filteredParamType 过滤后的字段类型
	 * @param fieldsNames hql的字段名称
	 * @return 按照fieldsName数据顺序进行填充后的结果集
	 */
	public  static List<Map<String, Object>> executeReportHql(String sql,
			Map<String, Object> originalParams, String[] param2Filter,
			String[] filteredParamType, String[] fieldsNames) {
		// The parameters are converted before the HQL runs, and the rows are then reordered to
		// match fieldsNames.
		Map<String,Object> hparams = filterParams(originalParams,param2Filter,filteredParamType);
		List<Map<String, Object>> list = DBAgent.find(sql, hparams);
		return listMap2ListLinkedMap(list,fieldsNames);
	}
	
	/**
	 * 获取显示和统计字段的计算类型，当前获取行上或者列上的
	 * 
	 * @param reportCfg
	 * @param isColumn
	 * @return
	 */
	public static String getSumDataCalcType(ReportCfg reportCfg,Boolean isColumn) {
		// Returns the calc type of the first sum configuration whose sum type matches the column
		// or row choice, or null if none matches; isColumn must not be null since it is unboxed.
		if(CollectionUtils.isNotEmpty(reportCfg.getSumDataList())){
			for (Object item : reportCfg.getSumDataList()) {
				SumDataCfg sumDataCfg = (SumDataCfg) item;
				if(isColumn && SumTypeEnum.column.getValue().equals(sumDataCfg.getSumType())){
					return sumDataCfg.getCalcType();
				}else if(!isColumn && SumTypeEnum.row.getValue().equals(sumDataCfg.getSumType())){
					return sumDataCfg.getCalcType();
				}
			}
		}
		return null;
	}
	
	
	/**
	 * 判断字符串是否为数字
	 * @param str
	 * @return
	 */
	public static final boolean strIsDecimal(String str) {
		// Accepts anything BigDecimal parses, such as "1e3", and rejects surrounding spaces, empty
		// text and null.
		try {
			new BigDecimal(str);
		} catch (Exception e) {
			// 判断非数字
			return false;
		}
		return true;
	}
	
	
	
	/**
	 * 获取字符串的BIGDECIMAL 格式，如果不是数字，默认为0
	 * @param str
	 * @return 默认返回0
	 */
	public static final BigDecimal getDecimalByDefaultZero(String str) {
		// Null or unparseable text falls back to zero without logging.
		BigDecimal resultDeciaml = new BigDecimal("0");
		try {
			resultDeciaml = new BigDecimal(str);
		} catch (Exception e) {
		}
		return resultDeciaml;
	}
	/**
	 * 转换时间段到小数
	 * @param str
	 * @param dayToken
	 * @param hourToken
	 * @param minuteToken
	 * @return
	 */
	public static final String getDecimalHour(String str, String dayToken, String hourToken, String minuteToken) {
		
		// Converts "<days><dayToken><hours><hourToken><minutes><minuteToken>" into days. With
		// tokens d, h and m, "1d12h30m" gives 1 + 0.50 (12/24) + 0.02 (30/1440 rounded), so the
		// result is "1.52".
		String temp = str;
		if(!StringUtil.checkNull(str)) {
			
			// Each token must occur after position 0. The full path also expects them in day,
			// hour, minute order so the substrings run forward.
			if(str.indexOf(dayToken) > 0 && str.indexOf(hourToken) > 0 && str.indexOf(minuteToken) > 0) {
				try {
					int day = Integer.valueOf(str.substring(0, str.indexOf(dayToken)));
					int hour = Integer.valueOf(str.substring(str.indexOf(dayToken)+dayToken.length(), str.indexOf(hourToken)));
					int minute = Integer.valueOf(str.substring(str.indexOf(hourToken)+hourToken.length(), str.indexOf(minuteToken)));
					
					BigDecimal dayDecimal = new BigDecimal(day);
					// Hours and minutes are each rounded half-up to two places before summing, so
					// small minute counts can round to 0.00.
					BigDecimal hourDecimal = new BigDecimal(hour/24.0).setScale(2, BigDecimal.ROUND_HALF_UP);
					BigDecimal minuteDecimal = new BigDecimal(minute/(24.0*60)).setScale(2, BigDecimal.ROUND_HALF_UP);
					minuteDecimal = minuteDecimal.add(dayDecimal).add(hourDecimal);
					
					temp = minuteDecimal+"";
					
				} catch (NumberFormatException e) {
					// Non-numeric parts give "0".
					temp = "0";
					return temp;
				}
			} else if(str.indexOf(dayToken) > 0){
				try {
				double day = Double.valueOf(str.substring(0, str.indexOf(dayToken)));
				BigDecimal dayDecimal = new BigDecimal(day);
				temp = dayDecimal+"";
				}catch(NumberFormatException e) {
					temp = "0";
				}
				
			}
		}
		
		// Input without a usable day token, or blank input, is returned unchanged.
		return temp;
	}

	/**
	 * 根据ignorStr，提取其中的数据
	 * @param str
	 * @return
	 */
	public static final String getDecimalStr (String str,String ignoreStr){
		// Values StringUtil.checkNull flags are returned as given.
		if(StringUtil.checkNull(str)){
			return str;
		}
		boolean hasPoint = false;
		String result = "";
		
		// 判断是否为百分比
		if(str.indexOf("%") != -1) {
			String temStr = str.substring(0, str.length()-1);
			
			result = String.valueOf(Double.parseDouble(temStr) / 100);
			 
			return result;
		}
		
		
		// Keeps digits, a leading minus and the first point. It skips characters equal to
		// ignoreStr, which can only match a one-character string. It stops at a second point or
		// any other character. For example, "-1,234.5元" with "," gives "-1234.5".
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if(String.valueOf(c).equals(ignoreStr)){
				continue;
			}else if(c=='-'){
				if(i==0){
					result+=String.valueOf(c);
				}
				continue;
			}else if(c>='0'&& c<='9'){
				result+=String.valueOf(c);
				continue;
			}else if(c=='.'){
				if(!hasPoint){
					result+=String.valueOf(c);
					hasPoint=true;
					continue;
				}else{
					break;
				}
			}else{
				break;
			}
		}
		// A trailing point is removed, so "12." gives "12".
		if(result.endsWith(".")){
			return result.replace(".", "");
		}
		return result;
	}
	
	/**
	 * 使用dom4j格式化xml字符串
	 * @param xmlStr
	 * @return
	 */
	public static final String formatXML(String xmlStr) throws Exception {
		
		StringWriter stringWriter = new StringWriter();
		SAXReader reader = new SAXReader();
		// 不解析外部实体和外部DTD
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document document = reader.read(new StringReader(xmlStr));
		// One-space indentation with newlines enabled produces the pretty-printed text returned
		// from the buffer.
		OutputFormat format = new OutputFormat(" ", true);
		XMLWriter writer = new XMLWriter(stringWriter, format);
		writer.write(document);
		writer.flush();
		return stringWriter.getBuffer().toString();
	}
	
	
	/**
	 *  根据参数设置报表配置的显示字段和行统计的计算类型
	 * @param reportCfg
	 * @return
	 */
	public static final ReportCfg convertReportCfg(ReportCfg reportCfg,Map params){
		// A non-empty show-data list in the params replaces the configuration's list after each
		// column gets a short title.
		if(params != null && params.containsKey(ReportUtils.REPORT_PARAM_SHOWDATALIST)){
			List<ColumnCfg> columnCfgList=(List<ColumnCfg>)params.get(ReportUtils.REPORT_PARAM_SHOWDATALIST);
			if(columnCfgList.size()>0){
				try {
					// Titles continue after the existing head columns: with 3 head entries, index
					// starts at 2, so the new columns become R3, R4 and so on.
					int index = reportCfg.getReportHeadCfg().getHeadList().size()-1;
					for (ColumnCfg columnCfg : columnCfgList) {
						index++;
						columnCfg.setShortTitle("R"+index);
					}
				} catch (Exception e) {
					// If the head configuration cannot be read, the failure is only logged, and
					// the list is still installed with whatever titles were set.
					log.warn("获取统计项出错。");
				}
				
				reportCfg.setShowDataList(columnCfgList);
			}
		}
		// A "source" of "data_content" switches to taking the calc type from the configuration
		// instead of the params.
		Boolean source=(params != null && params.get("source")!=null && "data_content".equals(params.get("source").toString()));
		// 统计数据
		if(params != null && (params.containsKey(ReportUtils.REPORT_PARAM_SUMDATA) || source)){
			//统计项
			String calcType = (String) params.get(ReportUtils.REPORT_PARAM_SUMDATA);
			if(CollectionUtils.isNotEmpty(reportCfg.getSumDataList())){
				SumDataCfg sumDataCfg = null;
				for(int i=0;i<reportCfg.getSumDataList().size();i++){
					sumDataCfg=reportCfg.getSumDataList().get(i);
					// In that mode, the first sum entry's calc type, whatever its sum type,
					// overrides the parameter value.
					if(source && i==0){
						calcType =sumDataCfg.getCalcType();
					}
					// Only the first row-type entry is updated. An empty calc type clears the
					// whole sum list instead, turning off statistics.
					if(SumTypeEnum.row.getValue().equals(sumDataCfg.getSumType())){
						if(StringUtil.checkNull(calcType)){
							reportCfg.setSumDataList(new ArrayList<SumDataCfg>());
							break;
						}
						sumDataCfg.setCalcType(calcType);
						break;
					}
				}
			}
		}
		
		return reportCfg;
	}
	
	/**
	 * 获取指定字段中，小数位数最多位数字
	 * @param form
	 * @param filterShowDataList
	 * @return
	 */
	public static final Integer getMaxNum(FormBean form,List<ColumnCfg>  filterShowDataList){
		// Returns the largest digitNum among columns whose form field exists and has one, or 0 if
		// none does. A non-numeric digitNum throws NumberFormatException.
		Integer num =0;
		for (ColumnCfg columnCfg : filterShowDataList) {
			FormFieldBean fieldBean = form.getFieldBeanByName(columnCfg.getCode());
			if(fieldBean!= null && fieldBean.getDigitNum()!=null){
				Integer digitNum = Integer.parseInt(fieldBean.getDigitNum());
				if(num.intValue()<digitNum.intValue()){
					num=digitNum;
				}
			}
			
		}
		return num;
	}
	
	/**
	 * 根据config和小数位数，获取数据格式
	 * @param column
	 * @param num
	 * @return
	 */
	public static final String getColumFormat(ColumnCfg column, Integer num) {
		// Builds a DecimalFormat pattern from FORMAT plus num zeros. With num 2 this gives
		// "##0.00", and ",##0.00" for the "#" type, which turns on grouping.
		String digitNumStr="";
		for(int i=0;i<num;i++){
			digitNumStr += "0";
		}
		String format = FORMAT;
		// Columns whose code is the count operator keep the integer pattern whatever num is.
		if(!StringUtil.checkNull(digitNumStr) && !CalcOperatorEnum.count.getValue().equals(column.getCode())){
			format +="."+digitNumStr;
		}
		if("#".equals(column.getFormatType())){
			format = ","+format;
		}else if("%".equals(column.getFormatType())){
			// For "%" the decimal tail is shortened before the sign: "##0.00" becomes "##0%", and
			// "##0.000" becomes "##0.0%".
			if(format.endsWith(".00")){
				format = format.substring(0, format.length()-3) + "%";
			}else{
				format = format.substring(0, format.length()-2) + "%";
			}
		}
		return format;
	}

	/**
	 * Strips single quotes, backslashes and newline characters. Null or empty input returns null,
	 * not an empty string.
	 */
	public static String replaceTag(String str) {

		String temp = null;
		if (StringUtils.isNotEmpty(str)) {
			temp = str.replaceAll("'", "");
			// The regex "\\\\" matches one literal backslash.
			temp = temp.replaceAll("\\\\", "");
			temp = temp.replaceAll("\n", "");
		}
		return temp;
	}
}
